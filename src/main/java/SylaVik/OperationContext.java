package SylaVik;

/** {@link OperationRunner} under the name other operations use. */
public interface OperationContext extends OperationRunner {
}
