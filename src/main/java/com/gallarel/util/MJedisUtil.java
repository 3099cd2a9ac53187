package com.gallarel.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared key-value cache of the render helpers (codes, functions, form security, form template ids),
 * with the hash, set and string commands they use. No cache server is configured for the program, so
 * the store is held in this process; a field name ending in "*" given to hdel removes every field
 * starting with the text before it.
 */
public class MJedisUtil {

	private static final MJedisUtil INSTANCE = new MJedisUtil();

	private final Map<String, Map<String, String>> hashes = new ConcurrentHashMap<String, Map<String, String>>();
	private final Map<String, Set<String>> sets = new ConcurrentHashMap<String, Set<String>>();
	private final Map<String, String> values = new ConcurrentHashMap<String, String>();
	private final Map<String, Long> expiries = new ConcurrentHashMap<String, Long>();

	public static MJedisUtil getInstance() {
		return INSTANCE;
	}

	private Map<String, String> hash(String key) {
		Map<String, String> h = hashes.get(key);
		if (h == null) {
			synchronized (hashes) {
				h = hashes.get(key);
				if (h == null) {
					h = new ConcurrentHashMap<String, String>();
					hashes.put(key, h);
				}
			}
		}
		return h;
	}

	public String hget(String key, String field) {
		return field == null ? null : hash(key).get(field);
	}

	public void hset(String key, String field, String value) {
		if (value == null) {
			hash(key).remove(field);
		} else {
			hash(key).put(field, value);
		}
	}

	public List<String> hmget(String key, String... fields) {
		List<String> result = new ArrayList<String>();
		if (fields != null) {
			for (String field : fields) {
				result.add(hget(key, field));
			}
		}
		return result;
	}

	public List<String> hmget(String key, Collection<String> fields) {
		return hmget(key, fields == null ? null : fields.toArray(new String[fields.size()]));
	}

	public void hdel(String key, String... fields) {
		Map<String, String> h = hash(key);
		for (String field : fields) {
			if (field == null) {
				continue;
			}
			if (field.endsWith("*")) {
				String prefix = field.substring(0, field.length() - 1);
				for (Iterator<String> it = h.keySet().iterator(); it.hasNext();) {
					if (it.next().startsWith(prefix)) {
						it.remove();
					}
				}
			} else {
				h.remove(field);
			}
		}
	}

	public void sadd(String key, String... members) {
		Set<String> s = sets.get(key);
		if (s == null) {
			synchronized (sets) {
				s = sets.get(key);
				if (s == null) {
					s = java.util.Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
					sets.put(key, s);
				}
			}
		}
		s.addAll(Arrays.asList(members));
	}

	public Set<String> smembers(String key) {
		Set<String> s = sets.get(key);
		return s == null ? new HashSet<String>() : new HashSet<String>(s);
	}

	/** Sets the key only when it is absent or expired; true when it was set. */
	public synchronized boolean setNxEx(String key, String value, int seconds) {
		Long until = expiries.get(key);
		if (values.containsKey(key) && (until == null || until > System.currentTimeMillis())) {
			return false;
		}
		values.put(key, value);
		expiries.put(key, System.currentTimeMillis() + seconds * 1000L);
		return true;
	}

	public synchronized void del(String... keys) {
		for (String key : keys) {
			values.remove(key);
			expiries.remove(key);
			hashes.remove(key);
			sets.remove(key);
		}
	}
}
