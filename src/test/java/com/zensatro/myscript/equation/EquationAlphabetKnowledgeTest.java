/*
 * Checks that the alphabet knowledge loaded from the example resource lists exactly the characters
 * of that resource, both as Java strings and as UTF-32 bytes produced through an engine charset.
 * It also checks that bad indexes in either form and a path to no file are refused. Each test
 * builds its objects on the engine field and the After method disposes that engine, so nothing
 * outlives a test.
 */
package com.zensatro.myscript.equation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zensatro.myscript.engine.Charset;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.example.EquationExample;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Job 3, loading the alphabet knowledge and listing its characters.
 */
public class EquationAlphabetKnowledgeTest
{
	/**
	 * JUnit 4 makes a new instance of the class for every test method, so each test gets its own
	 * engine from this initializer.
	 */
	private final Engine engine = Engine.create();

	@After
	public void disposeEngine()
	{
		engine.dispose();
	}

	/** The characters are those of the resource file (after its header line), in both forms. */
	@Test
	public void listsTheCharactersOfTheResource() throws IOException
	{
		final List<String> lines = Files.readAllLines(Paths.get(EquationExample.ALPHABET), StandardCharsets.UTF_8);
		// The resource starts with one header line, so the expected characters start at list index
		// 1; a file of N lines must give a count of N - 1.
		final List<String> expected = lines.subList(1, lines.size());
		final EquationAlphabetKnowledge alphabet = (EquationAlphabetKnowledge)EngineObject.load(engine,
				EquationExample.ALPHABET);
		final Charset utf32 = Charset.create(engine, "UTF-32");
		assertEquals(expected.size(), alphabet.getCharacterCount());
		for (int i = 0; i < expected.size(); ++i)
		{
			assertEquals(expected.get(i), alphabet.getCharacterAt(i));
			// The UTF-32 form is read in native byte order, the same order the byte order mark is
			// compared in below.
			final ByteBuffer bytes = ByteBuffer.wrap(alphabet.getCharacterAt(i, utf32)).order(ByteOrder.nativeOrder());
			// Every character comes back as 8 bytes: a 4-byte byte order mark, then exactly one
			// code point. Only the first code point of each line is compared, so each line must
			// hold a single character; for example "x" gives 0xFEFF followed by 0x78.
			assertEquals(8, bytes.remaining());
			assertEquals(0xFEFF, bytes.getInt(0));
			assertEquals(expected.get(i).codePointAt(0), bytes.getInt(4));
		}
	}

	/** Negative and past-the-end indexes are refused by both forms. */
	@Test
	public void badIndexIsRefused()
	{
		final EquationAlphabetKnowledge alphabet = (EquationAlphabetKnowledge)EngineObject.load(engine,
				EquationExample.ALPHABET);
		final Charset utf32 = Charset.create(engine, "UTF-32");
		final int count = alphabet.getCharacterCount();
		// The count itself is one past the last valid index, so -1 and count sit just outside both
		// ends; all four getters, two per form, must throw.
		for (final Runnable get : new Runnable[] { () -> alphabet.getCharacterAt(-1), () -> alphabet.getCharacterAt(count),
				() -> alphabet.getCharacterAt(-1, utf32), () -> alphabet.getCharacterAt(count, utf32) })
		{
			try
			{
				get.run();
				fail("an index out of 0 ... " + (count - 1));
			}
			catch (IndexOutOfBoundsException expected)
			{
			}
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void missingFileIsRefused()
	{
		// A missing file surfaces as IllegalArgumentException, not as an IOException, so callers
		// need no checked handling for it.
		EngineObject.load(engine, "stubs/engine/no-such-alphabet.txt");
	}
}
