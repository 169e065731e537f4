/*
 * Registers a "Class" validator that scores how likely a URI string names a Java class and builds
 * a ClassXput for it. Reading that ClassXput loads the class by name and keeps it, and eof turns
 * true once the load succeeds.
 */
package com.obroria.tools.xput;

import java.util.EnumSet;

public class ClassXput extends Xput {
	Class cl;
	String classname;
static void init() {
	Xput.register("Class",new Validator() {
		@Override
		int syntacticLikelihood(String uri, EnumSet<Flags> hints) {
			// A class can only be read, and '/', '@' or a ':' past any "class:" prefix mark another
			// kind of URI.
			if (hints.contains(Flags.FORWRITE) || uri.indexOf('/')>=0 || uri.indexOf(':', uri.startsWith("class:") ? 6 : 0)>=0 || uri.indexOf('@')>=0) return 0;
			// Names like "com.foo.Bar" score 8, other dotted names score 4, and names with no dot,
			// such as "Foo", score 1.
			if (uri.startsWith("class:")) return 10;
			if (uri.indexOf('.') < 0) return 1;
			if (uri.startsWith("com.") || uri.startsWith("edu.") || uri.startsWith("org.")) return 8;
			else return 4;
		}
		@Override
		Xput locate(String uri, EnumSet<Flags> hints) {
			ClassXput cxp = new ClassXput(uri,hints);
			// The prefix is stripped only after construction, so the Xput keeps the full URI and
			// only classname loses "class:".
			if (uri.startsWith("class:")) uri=uri.substring(6);
			cxp.classname=uri;
			return cxp;
		}
	});
}

ClassXput() {
	super();
}
ClassXput(String uri, EnumSet<Flags> h) {
	super(uri,h);
}
@Override
public boolean eof() {
	return null!=cl;
}
@Override
public Object read() throws XputException {
	try {
		// If the class is not found, cl is left as it was.
		cl = Class.forName(classname);
	} catch (ClassNotFoundException ex) {
		throw new XputException(this,ex,"class not found");
	}
	return cl;
}

	public static void main(String[] args) {
	}
}
