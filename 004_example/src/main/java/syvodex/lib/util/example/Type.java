package syvodex.lib.util.example;

/**
 * A parameter or return type of an example call: its Java type name and its array dimension, so
 * ("double", 2) stands for double[][].
 */
public class Type {
	public String name;
	public int dim;

	public Type(String name, int dim) {
		this.name = name;
		this.dim = dim;
	}
}
