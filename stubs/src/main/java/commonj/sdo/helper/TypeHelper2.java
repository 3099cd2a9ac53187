// Stand-in for an SDO API extension (not served by any registry): a TypeHelper, handed on to the
// Tuscany SDO default context's one.
package commonj.sdo.helper;

public interface TypeHelper2 extends TypeHelper {
}
