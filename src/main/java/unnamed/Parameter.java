/*
 * Holds one byte value; setValue stores it unchecked.
 */
package unnamed;

/**
 * One parameter of a section: its current byte value.
 */
public class Parameter {

    public byte value;

    public void setValue(byte value) {
        this.value = value;
    }
}
