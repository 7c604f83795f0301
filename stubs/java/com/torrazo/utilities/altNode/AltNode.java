// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.utilities.altNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node with a key, a value, a kind and ordered children. Attributes (assignments) come
 * before the other children; text is a child of kind 11.
 * A path is keys joined by "/" or "."; a leading "/" starts at the top, and "key{value}" picks the
 * section with that key and value.
 */
public class AltNode
{
    static final int SECTION    = 0;
    static final int ASSIGNMENT = 1;
    static final int TEXT       = 11;

    private String        key;
    private String        value;
    private int           kind;
    private AltNode       parent;
    private List<AltNode> children = new ArrayList<AltNode>();

    public AltNode()
    {
        this(null);
    }

    public AltNode(String key)
    {
        this(key, null, SECTION);
    }

    public AltNode(String key, String value, int kind)
    {
        this.key = key;
        this.value = value;
        this.kind = kind;
    }

    public String getKey()
    {
        return key;
    }

    public int getKind()
    {
        return kind;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Null when there is no node at the path.
     */
    public String getValue(String path)
    {
        AltNode node = getChild(path);
        return (node == null) ? null : node.value;
    }

    public String getValue(String path, String defaultValue)
    {
        String result = getValue(path);
        return (result == null) ? defaultValue : result;
    }

    /**
     * "1" and "true" are true; anything else, or nothing, is false.
     */
    public boolean getValueBoolean(String path)
    {
        return getValueBoolean(path, false);
    }

    public boolean getValueBoolean(String path, boolean defaultValue)
    {
        String result = getValue(path);
        if (result == null)
            return defaultValue;
        return result.equals("1") || result.equalsIgnoreCase("true");
    }

    public int getValueInt(String path)
    {
        String result = getValue(path);
        try
        {
            return Integer.parseInt(result);
        }
        catch (NumberFormatException e)
        {
            throw new AltNodeException("No whole number at " + path + ": " + result);
        }
    }

    public List<AltNode> getChildren()
    {
        return children;
    }

    /**
     * The children whose key is one of the comma-separated keys, in document order.
     */
    public AltNode[] getChildren(String keys)
    {
        List<String> wanted = List.of(keys.split(","));
        List<AltNode> result = new ArrayList<AltNode>();
        for (AltNode child : children)
        {
            if (wanted.contains(child.key))
                result.add(child);
        }
        return result.toArray(new AltNode[0]);
    }

    public AltNode getChild(int index)
    {
        return children.get(index);
    }

    public AltNode getChild(String path)
    {
        return find(path, false);
    }

    /**
     * Creates the sections that are missing along the path.
     */
    public AltNode getSection(String path)
    {
        return find(path, true);
    }

    public AltNode getSectionNoCreate(String path)
    {
        return find(path, false);
    }

    public void setValue(String key, String value)
    {
        int position = 0;
        for (AltNode child : children)
        {
            if (child.kind != ASSIGNMENT)
                break;
            if (child.key.equals(key))
            {
                child.value = value;
                return;
            }
            position++;
        }
        AltNode assignment = new AltNode(key, value, ASSIGNMENT);
        assignment.parent = this;
        children.add(position, assignment);
    }

    public void setValue(String key, boolean value)
    {
        setValue(key, String.valueOf(value));
    }

    public void addChild(AltNode child)
    {
        child.parent = this;
        children.add(child);
    }

    private AltNode find(String path, boolean create)
    {
        AltNode node = this;
        if (path.startsWith("/"))
        {
            while (node.parent != null)
                node = node.parent;
        }
        // Split on "/" and "." outside braces.
        for (String step : path.split("[./](?![^{]*})"))
        {
            if (step.isEmpty())
                continue;
            int brace = step.indexOf('{');
            String stepKey = (brace < 0) ? step : step.substring(0, brace);
            String stepValue = (brace < 0) ? null : step.substring(brace + 1, step.length() - 1);
            AltNode next = null;
            for (AltNode child : node.children)
            {
                if (stepKey.equals(child.key) && (stepValue == null || stepValue.equals(child.value)))
                {
                    next = child;
                    break;
                }
            }
            if (next == null)
            {
                if (!create)
                    return null;
                next = new AltNode(stepKey, stepValue, SECTION);
                node.addChild(next);
            }
            node = next;
        }
        return node;
    }
}
