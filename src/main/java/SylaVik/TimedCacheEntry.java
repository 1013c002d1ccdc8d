/*
 * Pairs a cached value with its millisecond timestamp; isExpired compares the elapsed time against
 * a limit given in seconds.
 */
package SylaVik;

class TimedCacheEntry
{
  public boolean isExpired(int theExpiryInSeconds)
  {
    long diff = System.currentTimeMillis() - timestamp;
    return diff > (theExpiryInSeconds*1000);
  }
  
  public long timestamp;
  public Object value;
}
