/*
 * Evaluates SOUNDEX through text() with counts 1 and 1, coding the argument with Commons Codec's
 * US English Soundex.
 */
package SylaVik;

import org.apache.commons.codec.language.Soundex;

/** SOUNDEX(character_expression): the four-character Soundex code. */
public class SoundexFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 1, 1, a -> Soundex.US_ENGLISH.soundex(a[0]));
  }
}
