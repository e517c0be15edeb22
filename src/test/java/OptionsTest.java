/*
 * Checks that Options.parseParameters prints a specific message and sets its error flag for
 * missing, equal or unknown parameters and for test counts that are zero, negative or not numbers.
 * A valid test-mode call must leave the flag unset.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Parameter errors that keep the program from computing. */
public class OptionsTest {

	/**
	 * Captures the printed text so both the message and the error flag can be checked.
	 */
	private static void assertRefused(String message, String... args) {
		Options opt = new Options();
		String said = TestFiles.printed(() -> opt.parseParameters(args));
		assertTrue(said, said.contains(message));
		assertTrue(message, opt.error);
	}

	@Test
	public void fileModeNeedsTwoDifferentFiles() {
		assertRefused("No input file provided", "outfile=out.nex");
		assertRefused("No output file provided", "infile=in.nex");
		assertRefused("Input file and output file are the same", "infile=same.nex", "outfile=same.nex");
	}

	@Test
	public void unknownParametersAreReported() {
		// Lowercase yes is refused as an unknown parameter, while YES is accepted in the other
		// tests.
		assertRefused("Unknown command line parameter: verbose=yes", "infile=in.nex", "outfile=out.nex", "verbose=yes");
	}

	@Test
	public void testModeNeedsPositiveRoundsAndTaxa() {
		assertRefused("Number of rounds must be a positive integer", "test", "rounds=0", "ntaxa=4");
		assertRefused("Number of taxa must be a positive integer", "test", "rounds=1", "ntaxa=-2");
		assertRefused("Number of rounds must be a positive integer", "test", "rounds=x", "ntaxa=4");
		Options opt = new Options();
		opt.parseParameters(new String[] { "test", "rounds=1", "ntaxa=4" });
		assertFalse(opt.error);
	}
}
