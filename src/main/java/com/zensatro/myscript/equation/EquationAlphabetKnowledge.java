package com.zensatro.myscript.equation;

import com.zensatro.myscript.engine.Charset;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.internal.equation.IEquationAlphabetInvoker;

/**
 * The <code>EquationAlphabetKnowledge</code> class holds the list of characters that constitute an alphabet.
 */
public final class EquationAlphabetKnowledge extends EngineObject implements IEquationAlphabet
{
  //--- MEMBERS (STATIC) --------------------------------------------------------

  /*
   * Bindings method invoker.
   */
  private static final IEquationAlphabetInvoker iEquationAlphabetInvoker;

  //--- INITIALIZATION (STATIC) -------------------------------------------------

  static
  {
    // Initialize bindings method invoker.
    iEquationAlphabetInvoker = new IEquationAlphabetInvoker();
  }

  //--- CONSTRUCTOR -------------------------------------------------------------

  /*
   * Reference constructor, for internal use only.
   */
  EquationAlphabetKnowledge(Engine parentEngine, long nativeReference)
    throws
    NullPointerException,
    IllegalArgumentException
  {
    // Package-private constructor and no create() method, so instances are only obtained through
    // code in this package. Unlike Equation, this class does not call ServiceInitializer in its
    // static block.
    super(
        parentEngine,
        nativeReference);
  }

  //--- CHARACTERS (ENUMERATION) ------------------------------------------------

  /**
   * Returns the <code>index</code> character of the alphabet.
   *
   * @param index Equation alphabet knowledge index (0-based).
   *
   * @return the <code>index</code> character of the alphabet
   *
   * @throws IllegalStateException If knowledge is not instantiated or disposed.
   * @throws IndexOutOfBoundsException If parameter is not in the bounds of allowed values.
   *
   * @throws InternalError If an unexpected error occurs.
   *
   * @see EquationAlphabetKnowledge#getCharacterCount()
   */
  public final String getCharacterAt(int index)
    throws
    IllegalStateException,
    IndexOutOfBoundsException
  {
    // Valid indices run from 0 to getCharacterCount() - 1.
    return iEquationAlphabetInvoker.getCharacterAt(
      this,
      index);
  }

  /**
   * Returns the <code>index</code> character of the alphabet as bytes.
   *
   * @param index Equation alphabet knowledge index (0-based).
   * @param charset Encoding charset.
   *
   * @return the <code>index</code> character of the alphabet as bytes
   *
   * @throws IllegalStateException If knowledge is not instantiated or disposed.
   * @throws IndexOutOfBoundsException If parameter is not in the bounds of allowed values.
   * @throws NullPointerException If <code>charset</code> is <code>null</code>.
   *
   * @throws InternalError If an unexpected error occurs.
   *
   * @see EquationAlphabetKnowledge#getCharacterAt(int)
   * @see EquationAlphabetKnowledge#getCharacterCount()
   */
  public final byte[] getCharacterAt(int index, Charset charset)
    throws
    NullPointerException,
    IllegalStateException,
    IndexOutOfBoundsException
  {
    // Same lookup as the one-argument form, but the character comes back encoded with the given
    // charset; a null charset is rejected with NullPointerException.
    return iEquationAlphabetInvoker.getCharacterAt(
      this,
      index,
      charset);
  }

  /**
   * Returns the number of characters of the alphabet.
   *
   * @return the number of characters of the alphabet
   *
   * @throws IllegalStateException If knowledge is not instantiated or disposed.
   *
   * @throws InternalError If an unexpected error occurs.
   *
   * @see EquationAlphabetKnowledge#getCharacterAt(int)
   */
  public final int getCharacterCount()
    throws
    IllegalStateException
  {
    // Exclusive upper bound for the index of both getCharacterAt forms; zero means the alphabet is
    // empty and no index is valid.
    return iEquationAlphabetInvoker.getCharacterCount(this);
  }
}
