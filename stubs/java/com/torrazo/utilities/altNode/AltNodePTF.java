// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.utilities.altNode;

/**
 * PTF text to and from AltNode trees. "KEY value { ... }" is a section with that value,
 * name = "value"; an assignment, and "#" starts a comment.
 */
public class AltNodePTF
{
    private static final String SYMBOLS = "{}=;";

    private final String text;
    private int          position;

    private AltNodePTF(String text)
    {
        this.text = text;
    }

    /**
     * A root node keyed "ptf" whose children are the top-level entries. Throws AltNodeException on
     * malformed text.
     */
    public static AltNode ptfFromString(String text)
    {
        AltNode root = new AltNode("ptf");
        if (new AltNodePTF(text).readEntries(root) != null)
            throw new AltNodeException("Unmatched } in PTF text");
        return root;
    }

    /**
     * Reads entries into the section up to its closing brace, which it returns, or to the end of
     * the text, where it returns null.
     */
    private String readEntries(AltNode section)
    {
        String key;
        while ((key = token()) != null && !key.equals("}"))
        {
            String next = token();
            if ("=".equals(next))
            {
                section.addChild(new AltNode(key, valueOf(token()), AltNode.ASSIGNMENT));
                int afterValue = position;
                if (!";".equals(token()))
                    position = afterValue;
                continue;
            }
            String value = null;
            if (!"{".equals(next))
            {
                value = valueOf(next);
                if (!"{".equals(token()))
                    throw new AltNodeException("Expected { after " + key + " " + next);
            }
            AltNode child = new AltNode(key, value, AltNode.SECTION);
            section.addChild(child);
            if (readEntries(child) == null)
                throw new AltNodeException("Missing } for " + key);
        }
        return key;
    }

    private static String valueOf(String token)
    {
        if (token == null || (token.length() == 1 && SYMBOLS.contains(token)))
            throw new AltNodeException("Expected a value, found " + token);
        // A quoted string's token keeps its opening quote, so it can't be taken for a symbol.
        return token.startsWith("\"") ? token.substring(1) : token;
    }

    private String token()
    {
        while (position < text.length() && (Character.isWhitespace(text.charAt(position)) || text.charAt(position) == '#'))
        {
            if (text.charAt(position) == '#')
            {
                while (position < text.length() && text.charAt(position) != '\n')
                    position++;
            }
            else
                position++;
        }
        if (position >= text.length())
            return null;
        char c = text.charAt(position++);
        if (SYMBOLS.indexOf(c) >= 0)
            return String.valueOf(c);
        StringBuilder result = new StringBuilder().append(c);
        if (c == '"')
        {
            while (position < text.length() && (c = text.charAt(position++)) != '"')
                result.append((c == '\\' && position < text.length()) ? text.charAt(position++) : c);
            if (c != '"')
                throw new AltNodeException("Unterminated string in PTF text");
            return result.toString();
        }
        while (position < text.length() && !Character.isWhitespace(c = text.charAt(position)) && (SYMBOLS + "\"").indexOf(c) < 0)
        {
            result.append(c);
            position++;
        }
        return result.toString();
    }

    /**
     * Text that ptfFromString reads back: the node itself is its first entry.
     */
    public static String toPTFString(AltNode node)
    {
        StringBuilder out = new StringBuilder();
        write(node, "", out);
        return out.toString();
    }

    private static void write(AltNode node, String indent, StringBuilder out)
    {
        out.append(indent).append(node.getKey());
        if (node.getKind() == AltNode.ASSIGNMENT)
        {
            out.append(" = ").append(quote(node.getValue())).append(";\n");
            return;
        }
        if (node.getValue() != null)
            out.append(' ').append(quote(node.getValue()));
        out.append('\n').append(indent).append("{\n");
        for (AltNode child : node.getChildren())
        {
            write(child, indent + "   ", out);
        }
        out.append(indent).append("}\n");
    }

    private static String quote(String value)
    {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
