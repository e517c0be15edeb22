/*
 * Reads the same distances written in many NEXUS layouts through the IntDistance constructor and
 * checks that they give equal BigInteger matrices. It also checks that decimal and exponent
 * entries are read exactly. Full runs then check the decimal printing, the error messages and the
 * fallback for missing labels. The expected values show that each stored entry is the input times
 * scale times two, so halves and decimals become whole numbers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The reader's input forms and the decimal output. */
public class NexusIOTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Upper triangle without diagonal for 3 taxa: d(1,2)=0.125, d(1,3)=0.2, d(2,3)=0.1, with row 3
	 * empty.
	 */
	private static final String EXPONENTS = "[1] 1.25e-1 2e-1\n[2] 1E-1\n[3]\n";

	private IntDistance read(int ntax, String format, String rows) throws Exception {
		return new IntDistance(TestFiles.write(dir.newFile(), "", ntax, format, rows));
	}

	@Test
	public void everyFormatGivesTheSameMatrix() throws Exception {
		IntDistance both = read(4, "TRIANGLE=both DIAGONAL LABELS=no", TestFiles.TREE);
		// Twice the distance 5 between taxa 1 and 4.
		assertEquals(new BigInteger("10"), both.dist[0][3]);
		// The layouts vary the triangle, the diagonal, row labels, keyword case, word order and
		// the NODIAGONAL spelling.
		String[][] forms = {
				{ "TRIANGLE=lower", "[1] 0\n[2] 3 0\n[3] 4 5 0\n[4] 5 6 3 0\n" },
				{ "TRIANGLE=lower NO DIAGONAL", "[1]\n[2] 3\n[3] 4 5\n[4] 5 6 3\n" },
				{ "TRIANGLE=upper", "[1] 0 3 4 5\n[2] 0 5 6\n[3] 0 3\n[4] 0\n" },
				{ "TRIANGLE=upper no diagonal", "[1] 3 4 5\n[2] 5 6\n[3] 3\n[4]\n" },
				{ "TRIANGLE=both LABELS=left", "[1] a 0 3 4 5\n[2] b 3 0 5 6\n[3] c 4 5 0 3\n[4] d 5 6 3 0\n" },
				{ "triangle=lower no diagonal labels=left", "a\nb  3\nc  4  5\nd  5  6  3\n" },
				{ "TRIANGLE=upper NODIAGONAL", "[1] 3 4 5\n[2] 5 6\n[3] 3\n[4]\n" },
				{ "LABELS=no DIAGONAL TRIANGLE=upper", "[1] 0 3 4 5\n[2] 0 5 6\n[3] 0 3\n[4] 0\n" },
				{ "TRIANGLE=both no diagonal", "[1] 3 4 5\n[2] 3 5 6\n[3] 4 5 3\n[4] 5 6 3\n" } };
		for (int i = 0; i < forms.length; i++) {
			IntDistance d = read(4, forms[i][0], forms[i][1]);
			// assertArrayEquals compares the nested arrays entry by entry, so each one-triangle
			// form must come out filled in both halves.
			assertArrayEquals(forms[i][0], both.dist, d.dist);
			assertEquals(BigInteger.ONE, d.scale);
		}
	}

	@Test
	public void decimalAndExponentEntriesAreReadExactly() throws Exception {
		IntDistance d = read(3, "TRIANGLE=upper no diagonal", EXPONENTS);
		// 0.125 × 1000 × 2 = 250 and 0.2 × 1000 × 2 = 400.
		assertEquals(new BigInteger("1000"), d.scale);
		assertArrayEquals(new BigInteger[] { BigInteger.ZERO, new BigInteger("250"), new BigInteger("400") }, d.dist[0]);
		assertEquals(new BigInteger("200"), d.dist[2][1]);
		// Here the scale is 10: 1.5 × 10 × 2 = 30.
		assertEquals(new BigInteger("30"), read(2, "TRIANGLE=lower", "0\n1.5 0\n").dist[0][1]);
	}

	@Test
	public void decimalOutputKeepsTheLeadingZerosOfTheFraction() throws Exception {
		File out = new File(dir.getRoot(), "out.nex");
		String in = TestFiles.write(dir.newFile(), "", 3, "TRIANGLE=upper DIAGONAL", "[1] 0 0.05 0.1\n[2] 0 0.15\n[3] 0\n");
		TestFiles.run("infile=" + in, "outfile=" + out, "inputmetric=YES");
		// Two-decimal input prints with two decimals, so 0.05 keeps its leading zero and 0 prints
		// as 0.00.
		assertTrue(TestFiles.read(out).contains("[1] 0.00 0.05 0.10\n"));
		in = TestFiles.write(dir.newFile(), "", 3, "TRIANGLE=upper no diagonal", EXPONENTS);
		TestFiles.run("infile=" + in, "outfile=" + out);
		// The three points span a star whose centre lies (0.125+0.2−0.1)/2 = 0.1125,
		// (0.125+0.1−0.2)/2 = 0.0125 and (0.2+0.1−0.125)/2 = 0.0875 from taxa 1, 2 and 3.
		assertTrue(TestFiles.read(out).contains("  0.1125 0.0125 0.0875,\n"));
		// A stored 7 with scale 1 halves back to 3.5.
		assertEquals("3.5", IntDistance.scaleBack(new BigInteger("7"), BigInteger.ONE));
	}

	@Test
	public void aFailedReadStopsWithItsMessage() throws Exception {
		File out = new File(dir.getRoot(), "out.nex");
		String in = TestFiles.write(dir.newFile(), "", 4, "TRIANGLE=lower", "[1] 0\n[2] 3 0\n");
		assertTrue(TestFiles.run("infile=" + in, "outfile=" + out).contains("Number of taxa larger than number of matrix rows"));
		Files.write(new File(in).toPath(), "#nexus\nBEGIN DISTANCES;\nDIMENSIONS NTAX=2;\n".getBytes("UTF-8"));
		// A DISTANCES block with only its dimensions, no FORMAT, MATRIX or END.
		assertTrue(TestFiles.run("infile=" + in, "outfile=" + out).contains("Error occured while parsing distances block"));
		String said = TestFiles.run("infile=" + new File(dir.getRoot(), "none.nex"), "outfile=" + out, "taxa=YES");
		assertTrue(said.contains("Error while reading nexus file."));
		// All three runs share this output path, so none of them may have created it.
		assertFalse(out.exists());
	}

	@Test
	public void tooFewTaxonLabelsFallBackToNumbers() throws Exception {
		String in = TestFiles.write(dir.newFile(), "BEGIN TAXA;\nDIMENSIONS NTAX=4;\nTAXLABELS\n[1] 'a'\n[2] 'b'\n;\nEND;\n",
				4, "TRIANGLE=both", TestFiles.TREE);
		File out = new File(dir.getRoot(), "out.nex");
		assertTrue(TestFiles.run("infile=" + in, "outfile=" + out, "taxa=YES").contains("Number of taxa larger than number of labels"));
		// Two labels for four taxa: the run warns, still writes its output and numbers the taxa
		// from 1.
		assertTrue(TestFiles.read(out).contains("[1]  '1'\n"));
	}
}
