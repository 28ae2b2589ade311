package bluetooth;

/**
 * One printer row of the printer setup list; kind 1 = paired, 0 = found by discovery.
 */
public class PrintDevice {
    public String name;
    public String address;
    public int bondState;
    public int kind;
}
