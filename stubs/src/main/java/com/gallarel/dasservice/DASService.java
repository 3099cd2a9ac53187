// Stand-in for the platform's data access service (DAS) API, which this repository lacks: the
// entity mappings (.ds/.dasconf files, Hibernate mapping documents) and the Hibernate session over them.
package com.gallarel.dasservice;

import java.io.InputStream;

public interface DASService {

	/** Adds a mapping document (a .ds / .dasconf file) read from the stream. */
	void addConfigureFile(InputStream in);

	/** Adds a mapping document by its classpath or file path. */
	void addConfigureFile(String path);

	/** (Re)builds the session factory over all mapping documents added so far. */
	void instantiate();

	/** Writes what the data source's session holds; dsName null or empty names the default one. */
	void flush(String dsName);

	/** The Hibernate configuration that maps the entity (its class mapping gives the table). */
	org.hibernate.cfg.Configuration getConfiguration(String entityName);

	/** Takes an object out of the current session, so later changes to it are not written. */
	void detach(Object entity);
}
