package SylaVik;

/**
 * Mutable count paired with a done flag that starts false.
 */
class FlaggedCounter {
   int count;
   boolean done = false;

   FlaggedCounter(int count) {
      this.count = count;
   }
}
