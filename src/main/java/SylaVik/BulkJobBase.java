/*
 * Package-private subclass of BulkOperationBase that declares no members of its own.
 */
package SylaVik;

class BulkJobBase extends BulkOperationBase{
}
