// Stand-in for Google+'s Person: the signed-in person.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();
}
