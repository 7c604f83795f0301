// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.utilities.altNode;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML text to and from AltNode trees: attributes are assignments, elements are sections, text is
 * a node of kind 11.
 */
public class AltNodeXML
{
    /**
     * The root element's node. Throws AltNodeException on malformed text.
     */
    public static AltNode xmlFromString(String xml)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setCoalescing(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            return fromElement(builder.parse(new InputSource(new StringReader(xml))).getDocumentElement());
        }
        catch (Exception e)
        {
            throw new AltNodeException(e);
        }
    }

    private static AltNode fromElement(Element element)
    {
        AltNode node = new AltNode(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            node.setValue(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element)
                node.addChild(fromElement((Element) child));
            else if (child instanceof Text && !child.getNodeValue().isBlank())
                node.addChild(new AltNode(null, child.getNodeValue(), AltNode.TEXT));
        }
        return node;
    }

    public static String toXMLString(AltNode node)
    {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        write(node, "", out);
        return out.toString();
    }

    private static void write(AltNode node, String indent, StringBuilder out)
    {
        out.append(indent).append('<').append(node.getKey());
        boolean hasText = false;
        boolean hasElements = false;
        for (AltNode child : node.getChildren())
        {
            if (child.getKind() == AltNode.ASSIGNMENT)
            {
                if (child.getValue() != null)
                    out.append(' ').append(child.getKey()).append("=\"").append(escape(child.getValue(), true)).append('"');
            }
            else if (child.getKind() == AltNode.TEXT)
                hasText = true;
            else
                hasElements = true;
        }
        if (!hasText && !hasElements)
        {
            out.append(" />\n");
            return;
        }
        // Text is written as it stands, so no indentation goes inside an element that holds text.
        out.append(hasText ? ">" : ">\n");
        for (AltNode child : node.getChildren())
        {
            if (child.getKind() == AltNode.TEXT)
                out.append(escape(child.getValue(), false));
            else if (child.getKind() != AltNode.ASSIGNMENT)
                write(child, hasText ? "" : indent + "  ", out);
        }
        out.append(hasText ? "" : indent).append("</").append(node.getKey()).append(">\n");
    }

    private static String escape(String text, boolean attribute)
    {
        StringBuilder result = new StringBuilder();
        for (char c : text.toCharArray())
        {
            switch (c)
            {
            case '&': result.append("&amp;"); break;
            case '<': result.append("&lt;"); break;
            case '>': result.append("&gt;"); break;
            case '"': result.append(attribute ? "&quot;" : "\""); break;
            case '\r': result.append("&#13;"); break;
            case '\n': result.append(attribute ? "&#10;" : "\n"); break;
            case '\t': result.append(attribute ? "&#9;" : "\t"); break;
            default: result.append(c);
            }
        }
        return result.toString();
    }
}
