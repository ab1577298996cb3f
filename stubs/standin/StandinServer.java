// Stand-in server: plays vCenter, the License Service with its lookup, and sign-on on loopback, from a data file.
package standin;

public class StandinServer {
    public static void main(String[] args) {
    }
}
