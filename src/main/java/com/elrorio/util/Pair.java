package com.elrorio.util;

/**
 * Any two-element set
 *
 * @param <F> first object's type
 * @param <S> second object's type
 *
 */
public final class Pair<F, S>
{

    /**
     * Creates a pair of the given objects.
     *
     * @param <F>         the generic type of the first object
     * @param <S>         the generic type of the second object
     * @param firstObject the first object
     * @param secondObject the second object
     *
     * @return the new pair
     */
    public static <F, S> Pair<F, S> of(F firstObject, S secondObject)
    {
        return new Pair<>(firstObject, secondObject);
    }


    /**
     * Creates a pair holding the given object twice.
     *
     * @param <F>         the generic type of the object
     * @param firstObject the object
     *
     * @return the new pair
     */
    public static <F> Pair<F, F> of(F firstObject)
    {
        return of(firstObject, firstObject);
    }


    /**
     * Constructs a pair of the given objects.
     *
     * @param first  first object
     * @param second second object
     */
    public Pair(F first, S second)
    {
        this.first = first;
        this.second = second;
    }


    /**
     * Initiates the class with null objects
     */
    public Pair()
    {
        this(null, null);
    }


    public F getFirst()
    {
        return first;
    }


    public void setFirst(F first)
    {
        this.first = first;
    }


    public S getSecond()
    {
        return second;
    }


    public void setSecond(S second)
    {
        this.second = second;
    }


    @Override
    public String toString()
    {
        return strings[0] + first + strings[1] + second + '}';
    }


	public F first;
	public S second;

    private static final String[] strings = decodeStrings();

    private static String[] decodeStrings()
    {
        String[] strings = new String[2];
        String string = "".intern();
        char[] chars = string.toCharArray();
        for (int m = 0, j = (chars).length; m < j; ++m)
        {
            int c = 32;
            switch (m % 5)
            {
                case 0:
                    c = 111;
                    break;
                case 1:
                    c = 59;
                    break;
                case 2:
                    c = 94;
                    break;
                case 3:
                    c = 13;
                    break;
                case 4:
                    c = 32;
                    break;
            }
            chars[m] = (char) (chars[m] ^ c);
        }
        strings[0] = new String(chars).intern();

        string = "".intern();
        chars = string.toCharArray();
        for (int m = 0, j = (chars).length; m < j; ++m)
        {
            int c = 32;
            switch (m % 5)
            {
                case 0:
                    c = 111;
                    break;
                case 1:
                    c = 59;
                    break;
                case 2:
                    c = 94;
                    break;
                case 3:
                    c = 13;
                    break;
                case 4:
                    c = 32;
                    break;
            }
            chars[m] = (char) (chars[m] ^ c);
        }
        strings[1] = new String(chars).intern();
        return strings;
    }

}
