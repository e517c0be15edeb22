/*
 * Runs one of two modes chosen by the parsed options. Normally it reads a distance matrix, and
 * optionally taxa names, from the input file, rejects it if the triangle inequality fails, and
 * passes it to Decomposer.compute_cut_points with the output file. Test mode instead times that
 * call on random matrices for a number of rounds, with no output file or taxa. An option error
 * runs neither mode.
 */
import java.io.LineNumberReader;

public class Main {

    public static void main(String[] args) {

        Options opt = new Options();
        opt.parseParameters(args);

        String[] taxa = null;

        if (!opt.error && !opt.test) {
            // Read metric
            if (opt.taxa) {
                // The taxa names come from a separate pass over the input file; the matrix
                // constructor below opens the file again.
                LineNumberReader ff = NexusIO.openlinereader(opt.infile);
                if (ff != null) {
                    taxa = NexusIO.readtaxa(ff);
                    NexusIO.closelinereader(ff);
                }
            }
            IntDistance d = new IntDistance(opt.infile);

            // A failed read has printed its message and left no matrix.
            if (d.dist == null) {
                return;
            }

            if (!(d.satisfies_triangle_inequality())) {
                System.out.println("Triangle inequality violated");
            } else {
                if (opt.verbose) {
                    System.out.println("Process taxa:");
                }
                Decomposer.compute_cut_points(d, opt.outfile, opt, taxa);
            }
        } else if (!opt.error && opt.test) {
            long start = 0;
            long end = 0;
            // The random matrices skip the triangle check, since each off-diagonal entry is 2 or 4
            // and 4 never exceeds 2 + 2.
            for (int i = 0; i < opt.rounds; i++) {
                // Compute random metric
                IntDistance d = new IntDistance(opt.ntaxa);

                if (opt.verbose) {
                    System.out.println("Round " + i);
                    System.out.println("Process taxa:");
                }

                // Measuring time
                start = System.currentTimeMillis();

                // Compute cut points
                Decomposer.compute_cut_points(d, null, opt, null);

                end = System.currentTimeMillis();
                if (opt.verbose) {
                    System.out.println("Total time elapsed: " + (end - start));
                }
            }
        }
    }
}
