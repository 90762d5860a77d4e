/*
 * Holds one deck entry that Gson parses from the server's deck list, ordered by title.
 */
package tbm.matric.client;

import java.io.Serializable;

public class MatricDeckInfo implements Serializable, Comparable<MatricDeckInfo> {
    public String id;
    public String title;
    public String description;
    public String author;

    @Override
    public int compareTo(MatricDeckInfo o) {
        return title.compareTo(o.title);
    }
}
