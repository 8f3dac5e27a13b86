/*
 * Holds one public constant key string, reachable without creating an instance.
 */
package evdador.one_second_before;

public class DeveloperKey {

    public static final String DEVELOPER_KEY = "YOUR_API_KEY";

}
