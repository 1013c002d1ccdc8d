package SylaVik;

/** Base of the Bulk API operations. */
abstract class BulkOperationBase extends BaseOperation {
}
