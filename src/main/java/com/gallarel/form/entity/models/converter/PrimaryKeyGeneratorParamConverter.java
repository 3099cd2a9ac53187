/*
 * Maps a PrimaryKeyGeneratorParam to XML through XStream, writing its name as element text under a
 * fixed name attribute of sequence.
 */
package com.gallarel.form.entity.models.converter;

import com.gallarel.form.entity.models.PrimaryKeyGeneratorParam;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class PrimaryKeyGeneratorParamConverter implements Converter {

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		if (source == null) {
			return;
		}
		// For a param named SEQ_A, the element gets name="sequence" and the text SEQ_A; the caller
		// chooses the element tag itself.
		writer.addAttribute("name", "sequence");
		writer.setValue(((PrimaryKeyGeneratorParam) source).getName());
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		// Only the text is read back; the name attribute is ignored.
		PrimaryKeyGeneratorParam p = new PrimaryKeyGeneratorParam();
		p.setName(reader.getValue());
		return p;
	}

	@Override
	public boolean canConvert(Class type) {
		// Needs an exact class match, so this converter does not handle subclasses.
		return type.equals(PrimaryKeyGeneratorParam.class);
	}

}
