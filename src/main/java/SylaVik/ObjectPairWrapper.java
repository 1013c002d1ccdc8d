/*
 * Public subclass of ObjectPair that only forwards its two constructor arguments.
 */
package SylaVik;

public class ObjectPairWrapper extends ObjectPair {
   public ObjectPairWrapper(Object first, Object second) {
      super(first, second);
   }
}
