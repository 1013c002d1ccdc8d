package SylaVik;

/**
 * Mutable index paired with a visited flag that starts false.
 */
class FlaggedIndex {
   int index;
   boolean visited = false;

   FlaggedIndex(int index) {
      this.index = index;
   }
}
