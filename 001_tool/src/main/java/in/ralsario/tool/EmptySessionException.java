/*
 * Checked exception with no fields, thrown when no session password is set.
 */
package in.ralsario.tool;

public class EmptySessionException extends Exception {

}
