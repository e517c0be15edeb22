import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

/**
 * Writes NEXUS inputs for the tests, runs the program as its start does and reads back what it
 * wrote or printed.
 */
public class TestFiles {

	/** Tree metric on 4 taxa: pendant edges 1 2 1 2, inner edge 2. */
	public static final String TREE = "[1] 0 3 4 5\n[2] 3 0 5 6\n[3] 4 5 0 3\n[4] 5 6 3 0\n";

	/**
	 * Four labels matching the four rows of TREE.
	 */
	public static final String TREE_TAXA = "BEGIN TAXA;\nDIMENSIONS NTAX=4;\nTAXLABELS\n"
			+ "[1] 'a'\n[2] 'b'\n[3] 'c'\n[4] 'd'\n;\nEND;\n";

	/** Writes a NEXUS file holding the given blocks before a DISTANCES block. */
	public static String write(File file, String before, int ntax, String format, String rows) throws IOException {
		// The extra blocks go between the header and DISTANCES; the rows must fit the given format
		// and ntax.
		String text = "#nexus\n" + before + "BEGIN DISTANCES;\nDIMENSIONS NTAX=" + ntax + ";\nFORMAT " + format
				+ ";\nMATRIX\n" + rows + ";\nEND;\n";
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath();
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** Runs Main.main and returns what it printed. */
	public static String run(String... args) {
		return printed(() -> Main.main(args));
	}

	/** Runs the code and returns what it printed. */
	public static String printed(Runnable code) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Main writes to System.out, so that stream is swapped for a buffer while the code runs.
		System.setOut(new PrintStream(printed, true));
		try {
			code.run();
		} finally {
			// Restored in finally, so a throwing run does not leave later tests captured.
			System.setOut(out);
		}
		return printed.toString();
	}

	/** Counts the matches of regex in text. */
	public static int count(String text, String regex) {
		// Limit −1 keeps trailing empty pieces, so a match at the end still counts; the number of
		// pieces minus one equals the number of matches.
		return text.split(regex, -1).length - 1;
	}
}
