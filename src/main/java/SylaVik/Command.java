package SylaVik;

/** A parsed SQL statement. Only its name so far: the SQL parser issue writes it. */
public class Command {
}
