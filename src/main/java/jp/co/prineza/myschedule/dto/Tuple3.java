/*
 * Three-value form of Tuple2; equals and hashCode are not overridden, so two tuples with equal
 * values still compare by identity.
 */
package jp.co.prineza.myschedule.dto;

/**
 * 3つの値の組
 */
public class Tuple3<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public Tuple3(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> Tuple3<A, B, C> of(A first, B second, C third) {
        return new Tuple3<A, B, C>(first, second, third);
    }
}
