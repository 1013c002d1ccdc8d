package SylaVik;

/** {@link OperationBase} under the name other operations extend. */
public abstract class ItemOperationBase extends OperationBase {
}
