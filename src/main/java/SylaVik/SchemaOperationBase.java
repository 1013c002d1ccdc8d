package SylaVik;

/** {@link OperationBase} under the name the schema operations extend. */
public abstract class SchemaOperationBase extends OperationBase {
}
