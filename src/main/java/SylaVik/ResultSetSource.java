package SylaVik;

/** A cache or temp database that results are read from. Only its name so far: the cache issue writes it. */
public class ResultSetSource {
}
