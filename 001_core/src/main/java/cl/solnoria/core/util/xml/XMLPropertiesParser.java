package cl.solnoria.core.util.xml;

import cl.solnoria.core.util.constraint.Constraint;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Simple SAX parser to read XML properties.
 */
public class XMLPropertiesParser extends DefaultHandler
{
	/**
	 * Source of the document; consumed by parse(), which can only be called meaningfully once per
	 * reader.
	 */
	private Reader	   reader;                      // Para leer el documento.
	private String     xmlDocumentName;             // Nombre del XML.
	private boolean    debug;                       // Para imprimir info de debug.

	private SAXParser  saxParser;                  
	/**
	 * Stack of open elements during parsing; the top is the element that receives character data
	 * and new children. It must be empty again when the document ends.
	 */
	private Stack      properties   = new Stack();
	/**
	 * First element seen in the document; stays null until parse() has read the first start tag.
	 */
	private XMLProperty rootProperty = null;

	// IDs simples: una letra seguida de letras, números o '_':
	//
	private Pattern id        = Pattern.compile("[a-zA-Z][a-zA-Z_0-9]*");

	// IDs con índices como NOMBRE[INDICE], como USUARIO[2]:
	//
	private Pattern indexedId = Pattern.compile("[a-zA-Z][a-zA-Z_0-9]*\\[[0-9]+\\]");


	/**
	 * Crea un parser de XML.
	 *
	 * @param reader        Lector desde donde obtener el XML.
	 */
	public XMLPropertiesParser( Reader reader )
	{
		this(reader,false);
	}


	/**
	 * Crea un parser de XML con opción de debug.
	 *
	 * @param reader        Lector donde obtener el XML.
	 * @param debug         Indica si debe imprimir información de debug.
	 */
	public XMLPropertiesParser( Reader reader, boolean debug )
	{
		this.reader   = reader;
		this.debug    = debug;
	}


	/**
	 * Asigna el nombre del documento XML para poder hacer "logging"
	 * en caso de errores.
	 *
	 * @param xmlDocumentName   Nombre del XML.
	 */
	public void setXMLDocumentName( String xmlDocumentName )
	{
		this.xmlDocumentName = xmlDocumentName;
	}

	public String getXMLDocumentName()
	{
		return this.xmlDocumentName;
	}


	/**
	 * Indica si se imprime información de depuración (<i>BETA</i>).
	 *
	 * @param debug Indica si se imprime información de debug (default=false).
	 */
	public void setDebugMode( boolean debug )
	{
		this.debug = debug;
	}

	public boolean isDebugMode()
	{
		return this.debug;
	}


	/**
	 * Parsea el documento XML indicado las propiedades se pueden recuperar en forma jerárquica en <i>XMLProperty</i> con <i>this.getRootProperty()</i>, o como
	 * valores usando <i>this.getStringProperty()</i>.
	 *
	 * @throws SAXException                       Error al parsear el XML.
	 * @throws IOException                        Error al leer el XML.
	 * @throws ParserConfigurationException       Error en la configuración del parser de XML.
	 *
	 * @see #getRootProperty 
	 * @see #getStringProperty 
	 * @see #getIntProperty 
	 */
	public void parse() throws SAXException, IOException, ParserConfigurationException
	{
		// Features are set on the factory, so they apply to the parser created right after;
		// setting them after newSAXParser() would have no effect on it.
		SAXParserFactory factory     = SAXParserFactory.newInstance();
		InputSource      inputSource = new InputSource(this.reader);

		// No se resuelven entidades externas.
		factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);

		// The parser itself is the SAX handler, so the callbacks below build the property tree
		// while parse() runs.
		this.saxParser = factory.newSAXParser();
		this.saxParser.parse(inputSource,this);

		// The dump needs the root property, which exists only after a successful parse.
		if (this.debug)
			this.dumpXMLProperties(System.err);
	}


	/**
	 * Maneja el comienzo del documento.
	 * Redefine <i>DefaultHandler.startDocument()</i>.
	 *
	 * @throws SAXException   Error al iniciar el XML.
	 */
	public void startDocument() throws SAXException
	{
		// Resets the root so the next start tag becomes the new root.
		this.rootProperty	= null;
	}


	/**
	 * Maneja el fin del documento.
	 * Redefine <i>DefaultHandler.endDocument()</i>.
	 *
	 * @throws SAXException   Documento XML mal formado.
	 */
	public void endDocument() throws SAXException
	{
		// Any element still open here means start and end tags did not pair up.
		if (!this.properties.empty())
			this.throwSAXException("Bad formed XML document.");
	}

	
	/**
	 * Maneja el inicio de cada una de las propiedades en el XML.
	 * Redefine <i>DefaultHandler.startElement()</i>.
	 *
	 * @param namespaceURI       URL del Namespace
	 * @param localName          Nombre local del elemento.
	 * @param qName              Nombre calificado del elemento.
	 * @param attributes         Atributos del elemento.
	 *
	 * @throws SAXException   Error al leer el XML.
	 */
	public void startElement ( String namespaceURI, String localName, String qName, Attributes attributes  ) throws SAXException
	{
		// The computed name is used only to label the new property; matching always uses whatever
		// name the parser reports.
		String eName = localName;		// Elementos que no usan namespace tienen localName vacío.
		if (eName.equals(""))
			eName = qName;

		XMLProperty property = new XMLProperty(eName);

		// The first element becomes the root. Every later one is attached as the last child of the
		// element currently open, so children keep document order.
		if (this.rootProperty==null)
		{
			this.rootProperty = property;
		}
		else
		{
			XMLProperty topProperty = (XMLProperty)this.properties.peek();
			topProperty.addChildProperty(property);
		}
		
		// Pushed after linking so that its own children and text attach to it, not to its parent.
		this.properties.push(property);
	}


	/**
	 * Maneja el fin de cada una de las propiedades en el XML.
	 * Redefine <i>DefaultHandler.endElement()</i>.
	 *
	 * @param namespaceURI       URL del Namespace
	 * @param localName          Nombre local del elemento.
	 * @param qName              Nombre calificado del elemento.
	 *
	 * @throws SAXException   Error al leer el XML.
	 */
	public void endElement (String namespaceURI, String localName, String qName ) throws SAXException
	{
		String eName = localName;			// Los elementos que no tienen namespace tienen localName vacío.
		if (eName.equals(""))
			eName = qName;

		// Pops without comparing names; the stack pairs with startElement purely by order.
		this.properties.pop();
	}


	/**
	 * Lee el valor de la propiedad leída.
	 * Redefine <i>DefaultHandler.characters()</i>.
	 *
	 * @param buffer     Buffer donde está el valor de la propiedad.
	 * @param offset     Offset donde comienza el valor de la propiedad.
	 * @param length     Largo del valor de la propiedad.
	 *
	 * @throws SAXException   Error al leer el XML.
	 */
	public void characters ( char[] buffer, int offset, int length ) throws SAXException
	{
		// SAX may deliver one text node in several chunks, and text between child tags also lands
		// here, so values are appended rather than replaced. All of it ends up in the enclosing
		// element's value.
		XMLProperty topProperty = (XMLProperty)this.properties.peek(); 
		topProperty.addValue(buffer,offset,length);
	}


	/** 
	 * Retorna el inicio del árbol de propiedades leídas del XML.
	 *
	 * @return XMLProperty    El inicio del árbol de propiedades.
	 */
	public XMLProperty getRootProperty()
	{
		return this.rootProperty;
	}


	/**
	 * Retorna la cantidad de propiedad con el nombre indicado.
	 *
	 * @param qualifiedPropertyName  Nombre calificado de la propiedad.
	 * @throws XMLParserException          Error en el XML.
	 */
	public int getPropertyCount( String qualifiedPropertyName ) throws XMLParserException
	{
		// Si no hay intermedio no puede existir:
		//
		String tokens[] = qualifiedPropertyName.split("\\.");
		// A count needs a parent path plus a child name, e.g. "A.B"; a single segment like "A" is
		// rejected.
		if (tokens.length<2)
			this.invalidQualifiedPropertyName(qualifiedPropertyName);
		
		// For "CONF.USUARIO" the parent path is "CONF" and the name counted is "USUARIO"; indexes
		// in the parent part are honored.
		int        lastDotIndex               = qualifiedPropertyName.lastIndexOf(".");
		String     qualifiedParentPropertyName = qualifiedPropertyName.substring(0,lastDotIndex);
		String     propertyName                = qualifiedPropertyName.substring(lastDotIndex+1);
		XMLProperty property                    = null;

		if (this.debug)
		{
			System.err.println("getPropertyCount(\"" + qualifiedPropertyName + "\")");
			System.err.println("    qualifiedParentPropertyName = \"" + qualifiedParentPropertyName + "\"");
			System.err.println("    propertyName = \"" + propertyName + "\"");
		}

		// A missing parent yields a count of 0, not an error.
		property = getXMLProperty(qualifiedParentPropertyName);
		if (property==null)
			return 0;

		List   childProperties = property.getChildProperties();
		int    count           = 0;

		// Only direct children of the parent are counted; deeper descendants with the same name
		// are not.
		for (int i=0;i<childProperties.size();i++)
		{
			property = (XMLProperty)childProperties.get(i);
			if (property.getName().equals(propertyName))
				count++;
		}

		if (this.debug)
			System.err.println("    count = " + count);

		return count;
	}


	/**
	 * Obtiene el valor de la propiedad con el nombre indicado.
	 * El nombre puede ser jerárquico como "<i>PADRE</i>.<i>HIJO</i>.<i>PROPIEDAD</i>".
	 *
	 * @param qualifiedPropertyName  Nombre calificado de la propiedad.
	 * @throws XMLParserException          Error en el XML.
	 */
	public String getStringProperty( String qualifiedPropertyName ) throws XMLParserException
	{
		return this.getStringProperty(qualifiedPropertyName,null,null);
	}


	/**
	 * Obtiene el valor de la propiedad con el nombre indicado y de acuerdo a una restricción.
	 * El nombre puede ser jerárquico como "<i>PADRE</i>.<i>HIJO</i>.<i>PROPIEDAD</i>".
	 *
	 * @param qualifiedPropertyName  Nombre calificado de la propiedad.
	 * @param constraint             Restricción de la propiedad (máximo, mínimo, igual, etc).
	 * @throws XMLParserException          Error en el XML.
	 */

	public String getStringProperty( String qualifiedPropertyName, Constraint constraint ) throws XMLParserException
	{
		return this.getStringProperty(qualifiedPropertyName,null,constraint);
	}


	/**
	 * Obtiene el valor de la propiedad con el nombre indicado y le asigna el valor
	 * por omisión si este existe.
	 * El nombre puede ser jerárquico como "<i>PADRE</i>.<i>HIJO</i>.<i>PROPIEDAD</i>".
	 *
	 * @param qualifiedPropertyName  Nombre calificado de la propiedad.
	 * @param defaultValue           Valor asumido si la propiedad no existe.
	 * @throws XMLParserException          Error en el XML.
	 */

	public String getStringProperty( String qualifiedPropertyName, String defaultValue ) throws XMLParserException
	{
		return this.getStringProperty(qualifiedPropertyName,defaultValue,null);
	}


	/**
	 * Obtiene el valor de la propiedad con el nombre indicado y le asigna el valor
	 * por omisión si este existe. La propiedad debe cumplir la restricción.
	 * El nombre puede ser jerárquico como "<i>PADRE</i>.<i>HIJO</i>.<i>PROPIEDAD</i>".
	 *
	 * @param qualifiedPropertyName  Nombre calificado de la propiedad.
	 * @param defaultValue           Valor asumido si la propiedad no existe.
	 * @param constraint             Restricción de la propiedad (máximo, mínimo, igual, etc).
	 *
	 * @throws XMLParserException            Error en el XML.
	 */
	public String getStringProperty( String qualifiedPropertyName, String defaultValue, Constraint constraint  ) throws XMLParserException
	{
		// The default is also the value passed to the constraint check when the property is
		// absent. A null default means the property is required.
		String value = defaultValue;

		XMLProperty property = this.getXMLProperty(qualifiedPropertyName);
		if (property==null)
		{
			if (defaultValue==null)
				this.throwXMLParserException("Missing property '" + qualifiedPropertyName + "'.");
		}
		else
		{
			value = property.getValue();
			// An element with only whitespace counts as having no value, because getValue() trims
			// it to "".
			if (value==null || value.equals(""))
			{
				if (defaultValue==null)
					this.throwXMLParserException("Missing value for property '" + qualifiedPropertyName + "'.");

				value = defaultValue;
			}
		}

		// The constraint is applied to the final value, whether it came from the XML or from the
		// default.
		this.checkConstraint(qualifiedPropertyName,constraint,value);
		return value;
	}


	/**
	 * Obtiene el valor de la propiedad con el nombre indicado.
	 * El nombre puede ser jerárquico como "<i>PADRE</i>.<i>HIJO</i>.<i>PROPIEDAD</i>".
	 *
	 * @param qualifiedPropertyName  Nombre calificado de la propiedad.
	 * @throws XMLParserException          Error en el XML.
	 */
	public boolean getBooleanProperty( String qualifiedPropertyName ) throws XMLParserException
	{
		return this.getBooleanProperty(qualifiedPropertyName,null);
	}


	/**
	 * Obtiene el valor de la propiedad con el nombre indicado y le asigna el valor
	 * por omisión si este existe.
	 * El nombre puede ser jerárquico como "<i>PADRE</i>.<i>HIJO</i>.<i>PROPIEDAD</i>".
	 *
	 * @param qualifiedPropertyName  Nombre calificado de la propiedad.
	 * @param defaultValue           Valor asumido si la propiedad no existe.
	 * @throws XMLParserException          Error en el XML.
	 */

	public boolean getBooleanProperty( String qualifiedPropertyName, Boolean defaultValue ) throws XMLParserException
	{
		// Unlike the string and integer variants, no constraint is checked here.
		boolean booleanValue = false;

		XMLProperty property    = this.getXMLProperty(qualifiedPropertyName);
		String      value       = null;

		if (property==null)
		{
			if (defaultValue==null)
				this.throwXMLParserException("Missing property '" + qualifiedPropertyName + "'.");

			// This runs only when a default exists; with no default the call above always throws.
			booleanValue = defaultValue.booleanValue();
		}
		else
		{
			value = property.getValue();
			if (value==null || value.equals(""))
			{
				if (defaultValue==null)
					this.throwXMLParserException("Missing value for property '" + qualifiedPropertyName + "'.");

				booleanValue = defaultValue.booleanValue();
			}
			else
				booleanValue = Boolean.valueOf(value).booleanValue();
		}

		return booleanValue;
	}


	/**
	 * Obtiene el valor entero de la propiedad con el nombre indicado.
	 * El nombre puede ser jerárquico como "<i>PADRE</i>.<i>HIJO</i>.<i>PROPIEDAD</i>".
	 *
	 * @param qualifiedPropertyName  Nombre calificado de la propiedad.
	 * @throws XMLParserException          Error en el XML.
	 */
	public int getIntProperty( String qualifiedPropertyName ) throws XMLParserException
	{
		return this.getIntegerProperty(qualifiedPropertyName,null,null);
	}


	/**
	 * Obtiene el valor entero de la propiedad con el nombre indicado y sea de
	 * acuerdo a una restricción.
	 * El nombre puede ser jerárquico como "<i>PADRE</i>.<i>HIJO</i>.<i>PROPIEDAD</i>".
	 *
	 * @param qualifiedPropertyName  Nombre calificado de la propiedad.
	 * @param constraint             Restricción de la propiedad (máximo, mínimo, igual, etc).
	 * @throws XMLParserException          Error en el XML.
	 */

	public int getIntProperty( String qualifiedPropertyName, Constraint constraint ) throws XMLParserException
	{
		return this.getIntegerProperty(qualifiedPropertyName,null,constraint);
	}


	/**
	 * Obtiene el valor entero de la propiedad con el nombre indicado y le asigna el valor
	 * por omisión si este existe.
	 * El nombre puede ser jerárquico como "<i>PADRE</i>.<i>HIJO</i>.<i>PROPIEDAD</i>".
	 *
	 * @param qualifiedPropertyName  Nombre calificado de la propiedad.
	 * @param defaultValue           Valor asumido si la propiedad no existe.
	 * @throws XMLParserException          Error en el XML.
	 */

	public int getIntProperty( String qualifiedPropertyName, int defaultValue ) throws XMLParserException
	{
		// The int default is boxed, so it always counts as present; this overload never reports a
		// missing property.
		return this.getIntegerProperty(qualifiedPropertyName,new Integer(defaultValue),null);
	}


	/**
	 * Obtiene el valor de la propiedad con el nombre indicado y le asigna el valor
	 * por omisión si este existe.
	 * La propiedad debe cumplir la restricción.
	 * El nombre puede ser jerárquico como "<i>PADRE</i>.<i>HIJO</i>.<i>PROPIEDAD</i>".
	 *
	 * @param qualifiedPropertyName  Nombre calificado de la propiedad.
	 * @param defaultValue           Valor asumido si la propiedad no existe.
	 * @param constraint             Restricción de la propiedad (máximo, mínimo, igual, etc).
	 *
	 * @throws XMLParserException            Error en el XML.
	 */
	public int getIntProperty( String qualifiedPropertyName, int defaultValue, Constraint constraint  ) throws XMLParserException
	{
		return this.getIntegerProperty(qualifiedPropertyName,new Integer(defaultValue),constraint);
	}



	/**
	 * Obtiene el valor entero de la propiedad con el nombre indicado.
	 * El nombre puede ser jerárquico como "<i>PADRE</i>.<i>HIJO</i>.<i>PROPIEDAD</i>".
	 *
	 * @param qualifiedPropertyName  Nombre calificado de la propiedad.
	 * @throws XMLParserException          Error en el XML.
	 */
	public int getIntegerProperty( String qualifiedPropertyName ) throws XMLParserException
	{
		return this.getIntegerProperty(qualifiedPropertyName,null,null);
	}


	/**
	 * Obtiene el valor entero de la propiedad con el nombre indicado de acuerdo a una restricción.
	 * El nombre puede ser jerárquico como "<i>PADRE</i>.<i>HIJO</i>.<i>PROPIEDAD</i>".
	 *
	 * @param qualifiedPropertyName  Nombre calificado de la propiedad.
	 * @param constraint             Restricción de la propiedad (máximo, mínimo, igual, etc).
	 * @throws XMLParserException          Error en el XML.
	 */

	public int getIntegerProperty( String qualifiedPropertyName, Constraint constraint ) throws XMLParserException
	{
		return this.getIntegerProperty(qualifiedPropertyName,null,constraint);
	}


	/**
	 * Obtiene el valor entero de la propiedad con el nombre indicado y le asigna el valor
	 * por omisión si este existe.
	 * El nombre puede ser jerárquico como "<i>PADRE</i>.<i>HIJO</i>.<i>PROPIEDAD</i>".
	 *
	 * @param qualifiedPropertyName  Nombre calificado de la propiedad.
	 * @param defaultValue           Valor asumido si la propiedad no existe.
	 * @throws XMLParserException          Error en el XML.
	 */

	public int getIntegerProperty( String qualifiedPropertyName, Integer defaultValue ) throws XMLParserException
	{
		return this.getIntegerProperty(qualifiedPropertyName,defaultValue,null);
	}


	/**
	 * Obtiene el valor de la propiedad con el nombre indicado y le asigna el valor
	 * por omisión si este existe.
	 * El valor entero de la propiedad debe cumplir la restricción.
	 * El nombre puede ser jerárquico como "<i>PADRE</i>.<i>HIJO</i>.<i>PROPIEDAD</i>".
	 *
	 * @param qualifiedPropertyName  Nombre calificado de la propiedad.
	 * @param defaultValue           Valor asumido si la propiedad no existe.
	 * @param constraint             Restricción del valor.
	 *
	 * @throws XMLParserException            Error en el XML.
	 */
	public int getIntegerProperty( String qualifiedPropertyName, Integer defaultValue, Constraint constraint  ) throws XMLParserException
	{
		int intValue = 0;

		XMLProperty property    = this.getXMLProperty(qualifiedPropertyName);
		String      value       = null;

		if (property==null)
		{
			if (defaultValue==null)
				this.throwXMLParserException("Missing property '" + qualifiedPropertyName + "'.");

			// This runs only when a default exists; with no default the call above always throws.
			intValue = defaultValue.intValue();
		}
		else
		{
			value = property.getValue();
			if (value==null || value.equals(""))
			{
				if (defaultValue==null)
					this.throwXMLParserException("Missing value for property '" + qualifiedPropertyName + "'.");

				intValue = defaultValue.intValue();
			}
			else
			{
				try
				{
					// Text has already been trimmed by getValue(), so " 42 " parses as 42, while
					// "4 2" becomes "4 2" and is rejected.
					intValue = Integer.parseInt(value);
				}
				catch (java.lang.NumberFormatException e)
				{
					this.throwXMLParserException("Property '" + qualifiedPropertyName + "' " + "must be an integer.");
				}
			}
		}

		// The constraint receives an Integer, not the original text, so numeric constraints
		// compare numbers.
		this.checkConstraint(qualifiedPropertyName,constraint,new Integer(intValue));
		return intValue;
	}





	//----------------------------------------------------------


	private void checkConstraint( String propertyName, Constraint constraint, Object value ) throws XMLParserException
	{
		// A null constraint means no check at all.
		if (constraint!=null && !constraint.check(value))
			this.throwXMLParserException("Property '" + propertyName + "' value " + constraint);
	}


	private XMLProperty getXMLProperty( String qualifiedPropertyName ) throws XMLParserException
	{
		if (this.debug)
		{
			System.err.println("getXMLProperty(\"" + qualifiedPropertyName + "\")");
			System.err.println("    ROOT NAME= " + rootProperty.getName() );
		}

		int     index         = 0;
		String  name          = null;
		String  token         = null;
		Matcher matcher       = null;
		int     openBracket   = 0;
		int     closeBracket  = 0;


		// Obtiene <nombre> y <indice> desde <nombre>:
		//
		String  tokens[] = qualifiedPropertyName.split("\\.");
		// split drops trailing empty strings, so an input made only of dots gives zero tokens
		// here.
		if (tokens.length==0)
			this.invalidQualifiedPropertyName(qualifiedPropertyName);

		String names[]   = new String[tokens.length];
		int    indexes[] = new int[tokens.length];

		// Each segment is checked against the indexed form first and then the plain form; a
		// segment matching neither aborts the lookup. For "CONF.USUARIO[2].NOMBRE" the result is
		// names CONF,USUARIO,NOMBRE with indexes 0,2,0.
		for (int i=0;i<tokens.length;i++)
		{
			token = tokens[i];
			matcher = this.indexedId.matcher(token);
			if (matcher.matches())
			{
				// The root cannot be indexed, since a document has exactly one root element.
				if (i==0)
					this.invalidQualifiedPropertyName(qualifiedPropertyName);

				openBracket  = token.indexOf("[");
				closeBracket = token.indexOf("]");
				name         = token.substring(0,openBracket);
				index        = Integer.parseInt(token.substring(openBracket+1,closeBracket));
			}
			else
			{
				matcher = this.id.matcher(token);
				if (matcher.matches())
				{
					name  = token;
					index = 0;
				}
				else
				{
					this.invalidQualifiedPropertyName(qualifiedPropertyName);
				}
			}

			if (this.debug)
				System.err.println("    name=" + name + " index=" + index);

			names[i]   = name;
			indexes[i] = index;
		}

		XMLProperty property = null;
		try
		{
			// Errors from the tree walk are re-thrown with the full qualified name as a prefix, to
			// show which lookup failed.
			property = this.getXMLProperty(names,indexes);
		}
		catch (XMLParserException e)
		{
			this.throwXMLParserException(qualifiedPropertyName + ": " + e.getMessage());
		}

		return property;
	}


	/**
	 * The walk starts at the root. names[0] must equal the root's name, and each later level picks
	 * a child by name and zero-based position.
	 */
	private XMLProperty getXMLProperty( String names[], int indexes[] ) throws XMLParserException
	{
		if (!this.rootProperty.getName().equals(names[0]))
			this.throwXMLParserException("Invalid root name '" + names[0] + "'.");


		XMLProperty property = this.rootProperty;

		for (int i=1;i<names.length;i++)
		{
			List childProperties = property.getChildProperties();
			int  index           = 0;
			int  j               = 0;

			// The index counts only siblings with the same name. In A,B,A the second A is A[1],
			// even though it is the third child.
			while (j<childProperties.size())
			{
				XMLProperty childProperty = (XMLProperty)childProperties.get(j);

				if (childProperty.getName().equals(names[i]))
				{
					if (indexes[i]==index)
					{
						property = childProperty;
						break;
					}

					index++;
				}

				j++;
			}

			// No se encontró el hijo: si es el último nombre la propiedad no existe.
			if (j>=childProperties.size())
			{
				// A missing last segment returns null, so callers can fall back to a default. A
				// missing intermediate segment throws, so a wrong path is not silently treated as
				// an absent value.
				if (i==names.length-1)
					return null;

				this.throwXMLParserException("Invalid indexed name '" + names[i] + "[" + indexes[i] + "]'.");
			}
		}

		return property;
	}




	private void invalidQualifiedPropertyName( String qualifiedName ) throws XMLParserException
	{
		this.throwXMLParserException("Invalid qualified property name '" + qualifiedName + "'.");
	}



	private void throwSAXException( String message ) throws SAXException
	{
		// The document name is appended only when one was set, giving messages like "Missing
		// property 'X'.. Check file 'f.xml'."
		if (this.xmlDocumentName!=null)
			message = message + ". Check file '" + this.xmlDocumentName + "'.";

		throw new SAXException(message);
	}


	private void throwXMLParserException( String message ) throws XMLParserException
	{
		if (this.xmlDocumentName!=null)
			message = message + ". Check file '" + this.xmlDocumentName + "'.";

		throw new XMLParserException(message);
	}


	/**
	 * Requires a parsed document, because it starts from the root property.
	 */
	public void dumpXMLProperties( PrintStream out )
	{
		out.println("--------------------------------------------------------");
		this.rootProperty.dump(out);
		out.println("--------------------------------------------------------");
	}
}
