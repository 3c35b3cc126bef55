/*
 * Immutable name whose toString wraps it in angle brackets, e.g. "<region>".
 */
package unnamed;

public final class Tag
{
    public final String name;
    
    public Tag(String name)
    {
        this.name = name;
    }
    
    @Override
    public String toString()
    {
        return '<' + this.name + '>';
    }
}
