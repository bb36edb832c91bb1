/*
 * Holds one node of a named property tree: a name, text that can be appended in pieces, and an
 * ordered list of child nodes. XMLPropertiesParser builds the tree while reading elements, adding
 * children and appending character data. Callers then read the whitespace-normalized value, look
 * up children by name, or print the tree as indented text or as XML.
 */
package cl.solnoria.core.util.xml;

import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

public class XMLProperty
{
	private String        name;
	/**
	 * Grows through addValue because character data for one element may arrive in several chunks;
	 * setValue replaces it outright.
	 */
	private StringBuffer  value       = new StringBuffer();
	private List          children    = new LinkedList();


	public XMLProperty( String name )
	{
		this(name,"");
	}


	public XMLProperty( String name, String value )
	{
		this.name  = name;
		this.setValue(value);
	}


	public String getName()
	{
		return this.name;
	}


	public void setValue( String value )
	{
		if (value==null)
			value = "";

		this.value = new StringBuffer(value);
	}


	public void addValue( char value[], int offset, int length )
	{
		this.value.append(value,offset,length);
	}


	public String getValue()
	{
		String s = this.value.toString();
		// Turns tabs, CR and LF into spaces, collapses runs of spaces, then trims; for example "\n
		// a\tb \n" becomes "   a b  ", then " a b ", then "a b".
		s = s.replaceAll("[\t\r\n]"," ").replaceAll("  +"," ").trim();
		return s;
	}


	public void addChildProperty( XMLProperty property )
	{
		this.children.add(property);
	}


	/**
	 * Returns the list itself, so changes made through it alter this node's children.
	 */
	public List getChildProperties( )
	{
		return this.children;
	}


	public boolean isLeaf()
	{
		if (this.children.size()==0)
			return true;

		return false;
	}


	public XMLProperty getChild( String childName )
	{
		List          childProperties = this.getChildProperties();

		for (int i=0;i<childProperties.size();i++)
		{
			XMLProperty   property = (XMLProperty)childProperties.get(i);

			// The first child with that name is returned; later children with the same name are
			// reached only by walking the list.
			if (property.getName().equals(childName))
				return property;
		}

		return null;
	}


	public String toString()
	{
		return this.getName() + " = [" + this.getValue() + "]";
	}


	public void dump( PrintStream out )
	{
		this.dump(out,"");
	}


	public void dump( PrintStream out, String indent )
	{
		if (this.isLeaf())
		{
			out.println( indent + " " + this);
			return;
		}

		out.println( indent + " " + this.getName() );

		List childProperties = this.getChildProperties();

		for (int i=0;i<childProperties.size();i++)
		{
			XMLProperty  property = (XMLProperty)childProperties.get(i);
			property.dump(out,indent + "    ");			
		}
	}



	public void dumpXML( PrintStream out )
	{
		this.dumpXML(out,"");
	}


	public void dumpXML( PrintStream out, String indent )
	{
		if (this.isLeaf())
		{
			// Escapes & before < and > so the entities just inserted are not escaped again; text
			// held by non-leaf nodes is not written.
			out.println( indent + "<" + this.getName() + ">" + " " + this.getValue().replace("&","&amp;").replace("<","&lt;").replace(">","&gt;") + " " + "</" + this.getName() +  ">");
			return;
		}

		out.println( indent + "<" + this.getName() + ">" );

		List childProperties = this.getChildProperties();
		for (int i=0;i<childProperties.size();i++)
		{
			XMLProperty  property = (XMLProperty)childProperties.get(i);
			property.dumpXML(out,indent + "    ");			
		}

		out.println( indent + "</" + this.getName() + ">" );
	}
}
