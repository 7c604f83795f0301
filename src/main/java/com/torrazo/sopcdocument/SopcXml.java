/*
 * Holds only public static final string fields and no methods or state, so every reader and writer
 * of this XML shares one exact spelling for each tag and attribute name, and a renamed value
 * changes that spelling everywhere.
 */
package com.torrazo.sopcdocument;

//
// Constants for the tags and attributes appearing in the XML from Quartus
//
public class SopcXml
{
	//
	// Attributes
	//
	public static final String	caSystem			= "system";
	public static final String	caModule			= "module";
	public static final String	caConnection		= "connection";
	public static final String	caParameter			= "parameter";

	public static final String	caEnabled			= "enabled";
	public static final String	caName				= "name";
	public static final String	caValue				= "value";
	public static final String	caValueString		= "valueString";
	public static final String	caKind				= "kind";
	public static final String	caVersion			= "version";
	public static final String	caStart				= "start";
	public static final String	caEnd				= "end";
}
