package com.gallarel.form.entity.models.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copy of a serialisable model by writing it out and reading it back.
 */
public class DeepCopy {

	public static Object copy(Object orig) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(orig);
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
