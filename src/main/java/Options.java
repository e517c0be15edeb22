/**
 * Holds the program's settings and fills them from command-line words that are either bare flags
 * or key=value pairs, each matched exactly and case-sensitively. The constructor sets the
 * defaults, with cutpoints as the only output switch that starts on. parseParameters then applies
 * the words in order, so a later word for the same key overrides an earlier one. After the scan it
 * checks that the chosen mode is complete and records any problem in error.
 */
public class Options{
	/** 
	* Stores all the parameters for blodec.
	*/
	public String infile;
	public String outfile;
	public boolean help;
	public boolean error;
	public boolean test;
	public boolean verbose;
	public boolean taxa;
	public boolean inputmetric;
	public boolean blocksplits;
	public boolean cutpoints;
	public boolean blocks;
	public boolean partialmetrics;
	public boolean blockmetrics;
	public int rounds;
	public int ntaxa;
		
	public Options(){
		infile = null;
		outfile = null;
		help = false;
		error = false;
		test = false;
		verbose = false;
		taxa = false;
		inputmetric = false;
		blocksplits = false;
		cutpoints = true;
		blocks = false;
		partialmetrics = false;
		blockmetrics = false;
		// The value -1 marks rounds and ntaxa as unset; it fails the positive checks made for test
		// runs, so a test run needs both given.
		rounds = -1;
		ntaxa = -1;
	}
	
	public void parseParameters(String[] argv){
		int i;
		error = false;
		
		for(i=0;i<argv.length;i++){
			if(argv[i].equals("help")){
				help = true;
				// Setting error here and breaking leaves later words unparsed, and because help is
				// now true every check after the loop is skipped.
				error = true;
				printHelp();
				break;
			}else if(argv[i].equals("test")){
				test = true;
			}else if(argv[i].length()>7 && argv[i].substring(0,7).equals("infile=")){
				infile = argv[i].substring(7,argv[i].length());
			}else if(argv[i].length()>8 && argv[i].substring(0,8).equals("outfile=")){
				outfile = argv[i].substring(8,argv[i].length());
			}else if(argv[i].equals("verbose=YES")){
				verbose = true;
			}else if(argv[i].equals("verbose=NO")){
				verbose = false;
			}else if(argv[i].equals("taxa=YES")){
				taxa = true;
			}else if(argv[i].equals("taxa=NO")){
				taxa = false;
			}else if(argv[i].equals("inputmetric=YES")){
				inputmetric = true;
			}else if(argv[i].equals("inputmetric=NO")){
				inputmetric = false;
			}else if(argv[i].equals("blocksplits=YES")){
				blocksplits = true;
			}else if(argv[i].equals("blocksplits=NO")){
				blocksplits = false;
			}else if(argv[i].equals("cutpoints=NO")){
				cutpoints = false;
			}else if(argv[i].equals("cutpoints=YES")){
				cutpoints = true;
			}else if(argv[i].equals("blocks=YES")){
				blocks = true;
			}else if(argv[i].equals("blocks=NO")){
				blocks = false;
			}else if(argv[i].equals("partialmetrics=YES")){
				partialmetrics = true;
			}else if(argv[i].equals("partialmetrics=NO")){
				partialmetrics = false;
			}else if(argv[i].equals("blockmetrics=YES")){
				blockmetrics = true;
			}else if(argv[i].equals("blockmetrics=NO")){
				blockmetrics = false;
			}else if(argv[i].length()>7 && argv[i].substring(0,7).equals("rounds=")){
				try{
					// A non-numeric value is ignored and rounds keeps its earlier value, -1 unless
					// set before; only a test run then reports it through the positive check.
					rounds = Integer.parseInt(argv[i].substring(7,argv[i].length()));
				}catch(NumberFormatException ex){}
			}else if(argv[i].length()>6 && argv[i].substring(0,6).equals("ntaxa=")){
				try{
					ntaxa = Integer.parseInt(argv[i].substring(6,argv[i].length()));
				}catch(NumberFormatException ex){}
			}else{
				System.out.println("Unknown command line parameter: "+argv[i]);
				error = true;
			}
		}
		// File names are required only outside help and test mode, so "test rounds=3 ntaxa=5"
		// passes with no files.
		if(!help && !test && infile==null){
			System.out.println("No input file provided");
			error = true;
		}
		if(!help && !test && outfile==null){
			System.out.println("No output file provided");
			error = true;
		}
		// Compares the names as plain strings, so two different spellings of the same path are not
		// caught.
		if(!help && !test && outfile!=null && infile!=null && outfile.equals(infile)){
			System.out.println("Input file and output file are the same");
			error = true;
		}
		if(!help && test && !(rounds>0)){
			System.out.println("Number of rounds must be a positive integer");
			error = true;
		}
		// Both test checks run independently, so a test run missing both values prints two
		// messages.
		if(!help && test && !(ntaxa>0)){
			System.out.println("Number of taxa must be a positive integer");
			error = true;
		}
	}

	public void printHelp(){
		System.out.println("\n");
		System.out.println("Syntax: java -jar blodec PARAMETERS");
		System.out.println("");
		System.out.println("Available command line parameters:");
		System.out.println("");
		System.out.println("help \t\t\t prints this text");
		System.out.println("infile=NAME \t\t name of nexus file containing the input distance matrix (must be provided)");
		System.out.println("outfile=NAME \t\t name of nexus file to which the output is written (must be provided)");
		System.out.println("verbose=[YES|NO] \t enable terminal output during computation (default: NO)");
		System.out.println("taxa=[YES|NO] \t\t use list of taxa in the file containing the input distance matrix (default: NO)");
		System.out.println("inputmetric=[YES|NO] \t include input distance matrix into output file (default: NO)");
		System.out.println("blocksplits=[YES|NO] \t include block splits in output file (default: NO)");
		System.out.println("cutpoints=[YES|NO] \t include list of cutpoints in output file (default: YES)");
		System.out.println("blocks=[YES|NO] \t include list of blocks in output file (default: NO)");
		System.out.println("partialmetrics=[YES|NO]  include list of metrics on the vertex set"+
				 "of each block in output file (default: NO)");
		System.out.println("blockmetrics=[YES|NO] \t include list of metrics in the block decomposition in output file (default: NO)");
		System.out.println("");
	}
}
