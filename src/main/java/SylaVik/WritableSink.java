package SylaVik;

/** Something data can be written to. */
public interface WritableSink {
}
