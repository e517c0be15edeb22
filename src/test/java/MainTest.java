/*
 * Runs the whole program through TestFiles.run, which calls Main.main and captures what it prints.
 * Each input is a NEXUS file written into a temporary folder, and each check matches substrings
 * and counts "BEGIN " headers in the output file's text. Most cases use the 4-taxon tree metric
 * TestFiles.TREE, so the cut points, splits and blocks can be worked out by hand. Failing runs are
 * judged by their printed message and by the output file not existing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One test per job, through Main.main on a NEXUS file written to a temporary folder. */
public class MainTest {

	/**
	 * A fresh folder is made before each test and deleted after it, so names like out.nex can
	 * repeat across tests.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private String tree() throws Exception {
		return TestFiles.write(dir.newFile(), TestFiles.TREE_TAXA, 4, "TRIANGLE=both DIAGONAL LABELS=no", TestFiles.TREE);
	}

	@Test
	public void writesCutPointsAndNumberedLabelsByDefault() throws Exception {
		File out = new File(dir.getRoot(), "out.nex");
		TestFiles.run("infile=" + tree(), "outfile=" + out);
		String text = TestFiles.read(out);
		// Six cut points are the four taxa plus the tree's two inner vertices.
		assertTrue(text.contains("DIMENSIONS NTAX=4 NCUTPOINTS=6;"));
		// The inner vertex joining taxa 1 and 2 lies 1 and 2 from them and, across the inner edge
		// of 2, 3 and 4 from taxa 3 and 4; the other inner vertex gives 3 4 1 2 by symmetry.
		assertTrue(text.contains("]  1 2 3 4,\n"));
		assertTrue(text.contains("]  3 4 1 2,\n"));
		assertTrue(text.contains("[1]  '1'\n[2]  '2'\n[3]  '3'\n[4]  '4'\n"));
		// With no extra parameter, only two blocks are written.
		assertEquals(2, TestFiles.count(text, "BEGIN "));
	}

	@Test
	public void taxaCopiesTheLabels() throws Exception {
		File out = new File(dir.getRoot(), "out.nex");
		// With taxa=YES the input labels a to d replace the numbers.
		TestFiles.run("infile=" + tree(), "outfile=" + out, "taxa=YES");
		assertTrue(TestFiles.read(out).contains("[1]  'a'\n[2]  'b'\n[3]  'c'\n[4]  'd'\n"));
	}

	@Test
	public void eachOutputParameterWritesItsBlock() throws Exception {
		String in = tree();
		// Each row holds a parameter, the header of its block and a line that block must contain.
		// The tree has five edges, so there are five splits and five blocks. Cut points 5 and 6
		// lie 2 apart, the length of the inner edge.
		String[][] cases = {
				{ "inputmetric=YES", "BEGIN DISTANCES;", "[4] 5 6 3 0\n" },
				{ "blocksplits=YES", "BEGIN SPLITS;", "NSPLITS=5;" },
				{ "blocks=YES", "BEGIN BLOCKS;", "NBLOCKS=5;" },
				{ "partialmetrics=YES", "BEGIN PARTIALMETRICS;", "[5]  0 2\n[6]  2 0\n" },
				{ "blockmetrics=YES", "BEGIN BLOCKMETRICS;", "NMETRICS=5;" } };
		for (int i = 0; i < cases.length; i++) {
			File out = new File(dir.getRoot(), "out" + i + ".nex");
			TestFiles.run("infile=" + in, "outfile=" + out, cases[i][0]);
			String text = TestFiles.read(out);
			assertTrue(cases[i][0], text.contains(cases[i][1]) && text.contains(cases[i][2]));
			// Each parameter adds exactly one block to the default two.
			assertEquals(cases[i][0], 3, TestFiles.count(text, "BEGIN "));
		}
		File out = new File(dir.getRoot(), "blocks.nex");
		TestFiles.run("infile=" + in, "outfile=" + out, "blocks=YES", "cutpoints=NO");
		String text = TestFiles.read(out);
		// Every edge of a tree is a block of two points.
		assertEquals(5, TestFiles.count(text, "size=2]"));
		assertFalse(text.contains("BEGIN CUTPOINTS;"));
	}

	@Test
	public void decomposesANonTreeMetricIntoBlocks() throws Exception {
		// A 4-cycle a b c d with unit sides, and e at distance 1.5 from a.
		String in = TestFiles.write(dir.newFile(), "", 5, "TRIANGLE=lower LABELS=left",
				"a 0\nb 1 0\nc 2 1 0\nd 1 2 1 0\ne 1.5 2.5 3.5 2.5 0\n");
		File out = new File(dir.getRoot(), "out.nex");
		String said = TestFiles.run("infile=" + in, "outfile=" + out, "blocks=YES", "blockmetrics=YES", "verbose=YES");
		String text = TestFiles.read(out);
		// The cycle forms one block of four, and e, joined only through a, forms a second block
		// with it.
		assertTrue(text.contains("NBLOCKS=2;\nMATRIX\n[1 size=4]  1 2 3 4,\n[2 size=2]  1 5,\n"));
		// "not okay" itself contains "okay", so both conditions are needed.
		assertTrue(said.contains("okay") && !said.contains("not okay"));
		// Taxa 1 and 2 at distance zero share one point.
		in = TestFiles.write(dir.newFile(), "", 3, "TRIANGLE=lower", "0\n0 0\n1 1 0\n");
		said = TestFiles.run("infile=" + in, "outfile=" + out, "blocks=YES", "blockmetrics=YES", "verbose=YES");
		assertTrue(TestFiles.read(out).contains("NBLOCKS=1;\nMATRIX\n[1 size=2]  1 2,\n"));
		assertTrue(said.contains("okay") && !said.contains("not okay"));
	}

	@Test
	public void testModeChecksRandomMetrics() {
		String said = TestFiles.run("test", "rounds=2", "ntaxa=6", "verbose=YES", "blockmetrics=YES");
		assertTrue(said.contains("Round 1"));
		// The star is escaped because count splits on a regular expression; each round prints one
		// *okay.
		assertEquals(2, TestFiles.count(said, "\\*okay"));
		assertFalse(said.contains("not okay"));
	}

	@Test
	public void helpPrintsTheSyntaxAndStops() throws Exception {
		File out = new File(dir.getRoot(), "out.nex");
		String said = TestFiles.run("help", "infile=" + tree(), "outfile=" + out);
		assertTrue(said.contains("Syntax: java -jar blodec PARAMETERS"));
		assertFalse(out.exists());
	}

	@Test
	public void refusesAMetricBreakingTheTriangleInequality() throws Exception {
		String in = TestFiles.write(dir.newFile(), "", 3, "TRIANGLE=both", "0 1 5\n1 0 1\n5 1 0\n");
		File out = new File(dir.getRoot(), "out.nex");
		// d(1,3)=5 exceeds d(1,2)+d(2,3)=2.
		assertTrue(TestFiles.run("infile=" + in, "outfile=" + out).contains("Triangle inequality violated"));
		assertFalse(out.exists());
	}
}
