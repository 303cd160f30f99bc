// Stand-in for an obfuscated library helper that no registry here serves: a StringBuilder holding
// the given string.
package b.a.a.a;

public class a_2 {

    public static StringBuilder a(String start) {
        return new StringBuilder(start);
    }
}
