package syvodex.lib.util.example;

import java.util.Map;

/**
 * Describes the example calls of one component. GenerateFile creates it by class name, so an
 * implementation needs a public no-argument constructor.
 */
public interface QuestionAnswer {
	Example[] getExamples();

	/**
	 * The client's name: the generated files are named after it, e.g. <name>Client.java.
	 */
	String getName();

	String getNamespace();

	String getPackage();

	String getOverview();

	/**
	 * Maps "j2se", "net" and "delphi" to the List of names each client imports.
	 */
	Map imports();

	String getAssembly();

	String getBusinessClassShName();
}
