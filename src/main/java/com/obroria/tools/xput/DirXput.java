/*
 * An Xput with no place in a hierarchy: asking for its parent or for any child always throws
 * XputException.
 */
package com.obroria.tools.xput;

public class DirXput extends Xput
{
    public Xput getParent() throws XputException {
        throw new XputException(this, null, "not in a hierarchy.");
    }

    public Xput getChild(String name) throws XputException {
        throw new XputException(this, null, "does not have children");
    }

    public static void main(String[] args) {

    }


}
