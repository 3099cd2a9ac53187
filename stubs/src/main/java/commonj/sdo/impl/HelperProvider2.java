// Stand-in for an SDO API extension (not served by any registry): the default helper context of
// Tuscany SDO, with a data factory whose DataObjects take text for number and date properties.
package commonj.sdo.impl;

import com.gallarel.commonservice.data.TextDataObject;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.helper.CopyHelper;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.DataHelper;
import commonj.sdo.helper.EqualityHelper;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.helper.XMLHelper;
import commonj.sdo.helper.XSDHelper;

import java.util.List;

public class HelperProvider2 {

	private static final Context CONTEXT = new Context();

	public static Context getDefaultContext() {
		return CONTEXT;
	}

	public static TypeHelper getTypeHelper() {
		return CONTEXT.getTypeHelper();
	}

	/** The default context of the SDO implementation. */
	public static class Context implements HelperContext {
		private final TypeHelper typeHelper = new TypeHelper() {
			private TypeHelper delegate() {
				return HelperProvider.getDefaultContext().getTypeHelper();
			}

			public Type getType(String uri, String typeName) {
				return delegate().getType(uri, typeName);
			}

			public Type getType(Class interfaceClass) {
				return delegate().getType(interfaceClass);
			}

			public commonj.sdo.Property getOpenContentProperty(String uri, String propertyName) {
				return delegate().getOpenContentProperty(uri, propertyName);
			}

			public Type define(DataObject type) {
				return delegate().define(type);
			}

			public List define(List types) {
				return delegate().define(types);
			}

			public commonj.sdo.Property defineOpenContentProperty(String uri, DataObject property) {
				return delegate().defineOpenContentProperty(uri, property);
			}
		};

		public TypeHelper getTypeHelper() {
			return typeHelper;
		}

		public CopyHelper getCopyHelper() {
			return HelperProvider.getDefaultContext().getCopyHelper();
		}

		/** Tuscany's data factory, whose DataObjects take text for number and date properties (TextDataObject). */
		private final DataFactory dataFactory = new DataFactory() {
			public DataObject create(String uri, String typeName) {
				return create(typeHelper.getType(uri, typeName));
			}

			public DataObject create(Class interfaceClass) {
				return HelperProvider.getDefaultContext().getDataFactory().create(interfaceClass);
			}

			public DataObject create(Type type) {
				return TextDataObject.create(type);
			}
		};

		public DataFactory getDataFactory() {
			return dataFactory;
		}

		public DataHelper getDataHelper() {
			return HelperProvider.getDefaultContext().getDataHelper();
		}

		public EqualityHelper getEqualityHelper() {
			return HelperProvider.getDefaultContext().getEqualityHelper();
		}

		public XMLHelper getXMLHelper() {
			return HelperProvider.getDefaultContext().getXMLHelper();
		}

		public XSDHelper getXSDHelper() {
			return HelperProvider.getDefaultContext().getXSDHelper();
		}
	}
}
