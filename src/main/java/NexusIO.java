import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.TreeSet;

/**
* Class containing methods for reading and writing NEXUS files.
*/

public class NexusIO {

	/**
	 * On failure, the method prints a message and returns null. Callers must check the result.
	 */
	public static PrintWriter openprintwriter(String filename){
		/*
		* Opens a PrintWriter.
		*/
		PrintWriter writer = null;
		try{
			writer = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
		}catch(IOException ex){System.out.println("Error while creating nexus file");}
		return writer;
	}

	public static void closeprintwriter(PrintWriter writer){
		/*
		* Closes a PrintWriter.
		*/
		writer.close();
	}

	/**
	 * Returns null if the file cannot be opened.
	 */
	public static LineNumberReader openlinereader(String filename){
		/*
		* Opens a LineNumberReader.
		*/
		LineNumberReader reader = null;
		try{
			reader = new LineNumberReader(new FileReader(filename));
		}catch(IOException ex){System.out.println("Error while reading nexus file.");}
		return reader;
	}

	public static void closelinereader(LineNumberReader reader){
		/*
		* Closes a LineNumberReader.
		*/
		try{
			reader.close();
		}catch(IOException ex){System.out.println("Error while reading nexus file.");}
	}

	public static  void writeheader(PrintWriter writer){
		/*
		* Writes the header and an empty line to a nexus file.
		*/
		writer.println("#nexus");
		writer.println("");
	}

	/**
	 * Labels are quoted and prefixed with a 1-based [index], the row form that readtaxa parses
	 * back. Without labels, the numbers 1..ntaxa are written as labels.
	 */
	public static void writetaxa(PrintWriter writer, int ntaxa, String[] labels){
		/*
		* Writes the list of labels as the NEXUS TAXA block to a nexus file. 
		*/
		int i;
		if(labels==null){
			/*
			* No labels provided. Creates dummy output labels ranging from 1 to ntaxa
			*/
			writer.println("BEGIN TAXA;");
			writer.print("DIMENSIONS NTAX=");
			writer.print(ntaxa);
			writer.println(";");
			writer.println("TAXLABELS");
			for(i=0;i<ntaxa;i++){
				writer.print("[");
				writer.print(i+1);
				writer.print("]  '");
				writer.print(i+1);
				writer.println("'");
			}
			writer.println(";");
			writer.println("END;");
			writer.println("");
		}else{
			/*
			* Labels are provided. Writes these labels to the output file.
			*/
			writer.println("BEGIN TAXA;");
			writer.print("DIMENSIONS NTAX=");
			writer.print(ntaxa);
			writer.println(";");
			writer.println("TAXLABELS");
			for(i=0;i<ntaxa;i++){
				writer.print("[");
				writer.print(i+1);
				writer.print("]  '");
				writer.print(labels[i]);
				writer.println("'");
			}
			writer.println(";");
			writer.println("END;");
			writer.println("");
		}
	}

	/**
	 * Writes the full square (TRIANGLE=both with diagonal) and no labels. Each BigInteger entry is
	 * divided back by scale for output.
	 */
	public static void writedistances(PrintWriter writer, int ntaxa, BigInteger dist[][], BigInteger scale){
		/*
		* Writes a distance matrix as the NEXUS DISTANCES block to a nexus file.
		*/
		int i,j;

		writer.println("BEGIN DISTANCES;");
		writer.print("DIMENSIONS NTAX=");
		writer.print(ntaxa);
		writer.println(";");
		writer.println("FORMAT TRIANGLE=both DIAGONAL LABELS=no;");
		writer.println("MATRIX");
		for(i=0;i<ntaxa;i++){
			writer.print("[");
			writer.print(i+1);
			writer.print("]");
			for(j=0;j<ntaxa;j++){
				writer.print(" ");
				writer.print(IntDistance.scaleBack(dist[i][j],scale));
			}
			writer.println("");
		}
		writer.println(";");
		writer.println("END;");
		writer.println("");
	}


	/**
	 * Each split lists the 1-based positions whose entry equals 1. compute_size is called before
	 * the size is printed.
	 */
	public static void write_block_splits(PrintWriter writer, LinkedList blocksplits, int ntaxa){
		/*
		* Writes the block splits as the NEXUS SPLITS block to a nexus file.
		*/
		int i;
		int n;
		Iterator it = null;
		Split t = null;
		
		writer.println("BEGIN SPLITS;");
		writer.print("DIMENSIONS NTAX=");
		writer.print(ntaxa);
		writer.print(" NSPLITS=");
		writer.print(blocksplits.size());
		writer.println(";");
		writer.println("FORMAT LABELS=no WEIGHTS=no CONFIDENCES=no INTERVALS=no;");
		writer.println("MATRIX");
		i=0;
		n=0;
		it = blocksplits.iterator();
		t = null;
		while(it.hasNext()){
			n++;
			t=(Split) it.next();
			t.compute_size();
			writer.print("["+n+" size="+t.size+"] ");
			for(i=0;i<t.split.length;i++){
				if(t.split[i]==1){
					writer.print(" "+(i+1));
				}
			}
			writer.println(",");
		}
		writer.println(";");
		writer.println("END;");
		writer.println("");
	}

	public static void write_cut_points(PrintWriter writer, LinkedList cutpoints, int ntaxa, BigInteger scale){
		/*
		* Writes the list of cut points as the NEXUS CUTPOINTS block to a nexus file.
		*/
		int i;
		int n;
		Iterator it = null;
		TDMap t = null;
		
		writer.println("BEGIN CUTPOINTS;");
		writer.print("DIMENSIONS NTAX=");
		writer.print(ntaxa);
		writer.print(" NCUTPOINTS=");
		writer.print(cutpoints.size());
		writer.println(";");
		writer.println("MATRIX");
		n=0;
		i=0;
		it = cutpoints.iterator();
		t = null;
		while(it.hasNext()){
			n++;
			writer.print("["+n+"] ");
			t=(TDMap) it.next();
			for(i=0;i<t.tdm.length;i++){
				writer.print(" "+IntDistance.scaleBack(t.tdm[i],scale));
			}
			writer.println(",");
		}
		writer.println(";");
		writer.println("END;");
		writer.println("");
	}

	/**
	 * Each block is printed as the ids of the TDMap members in its TreeSet, in the set's iteration
	 * order.
	 */
	public static void write_blocks(PrintWriter writer, LinkedList blocks, int ntaxa, int ntaxadec){
		/*
		* Writes the list of blocks as the NEXUS BLOCKS block to a nexus file.
		*/
		int i;
		int n;
		Iterator it = null;
		Iterator it2 = null;
		TDMap v = null;
		TreeSet t = null;

		writer.println("BEGIN BLOCKS;");
		writer.print("DIMENSIONS NTAX=");
		writer.print(ntaxa);
		writer.print(" NCUTPOINTS=");
		writer.print(ntaxadec);
		writer.print(" NBLOCKS=");
		writer.print(blocks.size());
		writer.println(";");
		writer.println("MATRIX");
		i=0;
		n=0;
		it=blocks.iterator();
		v=null;
		t=null;
		while(it.hasNext()){
			n++;
			t=(TreeSet) it.next();
			writer.print("["+n+" size="+t.size()+"] ");
			it2=t.iterator();
			while(it2.hasNext()){
				v=(TDMap) it2.next();
				writer.print(" "+v.id);
			}
			writer.println(",");
		}
		writer.println(";");
		writer.println("END;");
		writer.println("");
	}

	/**
	 * For each block, prints the square matrix of distances between all pairs of its members, with
	 * each row prefixed by the member id.
	 */
	public static void write_partial_metrics(PrintWriter writer, LinkedList blocks, LinkedList cutpoints, int ntaxa, BigInteger scale){
		/*
		* Writes the metrics restricted to the vertex set of each block as the NEXUS PARTIALMETRICS block to a nexus file.
		*/
		int n;
		Iterator it = null;
		Iterator it2 = null;
		Iterator it3 = null;
		TreeSet q = null;
		TDMap v = null;
		TDMap w = null;
		writer.println("BEGIN PARTIALMETRICS;");
		writer.print("DIMENSIONS NTAX=");
		writer.print(ntaxa);
		writer.print(" NCUTPOINTS=");
		writer.print(cutpoints.size());
		writer.print(" NBLOCKS=");
		writer.print(blocks.size());
		writer.println(";");
		writer.println("MATRIX");
		n=0;
		it = blocks.iterator();
		v=null;
		w=null;
		q=null;
		while(it.hasNext()){
			n++;
			q=(TreeSet) it.next();
			writer.println("["+n+"]");
			it2=q.iterator();
			while(it2.hasNext()){
				v=(TDMap) it2.next();
				writer.print("["+v.id+"] ");
				it3=q.iterator();
				while(it3.hasNext()){
					w=(TDMap) it3.next();
					writer.print(" "+IntDistance.scaleBack(TDMap.get_distance(v,w),scale));
				}
				writer.println("");
			}
			writer.println(";");
		}
		writer.println(";");
		writer.println("END;");
		writer.println("");
	}
	
	/**
	 * Each metric is printed as a square matrix with space-separated entries on each row, followed
	 * by ';'.
	 */
	public static void write_block_metrics(PrintWriter writer, LinkedList blockmetrics, int ntaxa, int ntaxadec, BigInteger scale){
		/*
		* Writes the list of metrics on the block level as the NEXUS BLOCKMETRICS block to a nexus file.
		*/
		
		int i,j;
		int n;
		Iterator it = null;
		IntDistance t = null;
		
		writer.println("BEGIN BLOCKMETRICS;");
		writer.print("DIMENSIONS NTAX=");
		writer.print(ntaxa);
		writer.print(" NCUTPOINTS=");
		writer.print(ntaxadec);
		writer.print(" NMETRICS=");
		writer.print(blockmetrics.size());
		writer.println(";");
		writer.println("MATRIX");
		i=0;
		j=0;
		n=0;
		it = blockmetrics.iterator();
		t = null;
		while(it.hasNext()){
			n++;
			t=(IntDistance) it.next();
			
			writer.println("["+n+"]");
			for(i=0;i<t.dist.length;i++){
				for(j=0;j<t.dist.length;j++){
					writer.print(IntDistance.scaleBack(t.dist[i][j],scale));
					if(j<t.dist.length-1){
						writer.print(" ");
					}else{
						writer.println("");
					}
				}
			}
			writer.println(";");
		}
		writer.println(";");
		writer.println("END;");
		writer.println("");
	}

	/**
	 * Works as a state machine over lines. State 0 looks for BEGIN TAXA, 1 for NTAX, 2 for
	 * TAXLABELS, and 3 collects labels until ';'. The method returns null when reading fails, the
	 * input ends early, or fewer labels than NTAX were found.
	 */
	public static String[] readtaxa(LineNumberReader reader){
		/*
		* Reads a taxa block from a nexus file and returns the list of labels.
		*/
		String currentline = null;
		String lowerline = null;
		Scanner readtaxa = null;
		int state;
		int ntax;
		int labelcount;
		String[] labels = null;

		state=0;
		labelcount=0;
		ntax=0;
		currentline=null;
		labels=null;
		while(state<4){
			try{
				currentline=reader.readLine();
			}catch(IOException ex){
				System.out.println("Error occured while reading taxa block.");
				state=4;
				labels=null;
				break;
			}
			if(state<4 && currentline==null){
				System.out.println("Error occured while parsing taxa block;");
				state=4;
				labels=null;
			}else{
				lowerline=currentline.toLowerCase();
				if(state==0){
					/*
					* Find and parse BEGIN TAXA; statement.
					*/
					readtaxa=new Scanner(lowerline);
					if(readtaxa.findInLine("begin(\\s+)taxa;")!=null){
						state=1;
					}
				}else{
					if(state==1){
						/*
						* Find and parse DIMENSIONS NTAX= part.
						*/
						readtaxa=new Scanner(lowerline);
						if(readtaxa.findInLine("ntax=(\\d+)")!=null){
							state=2;
							ntax=Integer.parseInt(readtaxa.match().group(1));
							labels=new String[ntax];
						}
					}else{
						if(state==2){
							/*
							* Find the TAXLABELS sub block
							*/
							readtaxa=new Scanner(lowerline);
							if(readtaxa.findInLine("taxlabels")!=null){
								state=3;
							}
						}else{
							if(state==3){
								/*
								* Reads the labels, keeping their original case
								*/
								readtaxa=new Scanner(lowerline);
								if(readtaxa.findInLine(";")!=null){
									state=4;
									if(labelcount<ntax){
										System.out.println("Number of taxa larger than number of labels");
										labels=null;
									}
								}else{
									readtaxa=new Scanner(currentline);
									// Matches a row such as "[3]  'name'". Group 1 is the 1-based
									// slot, and group 4 is the text after any leading quotes, up
									// to the next quote.
									if(readtaxa.findInLine("\\[(\\d+)\\](\\s+)('*)([^']+)")!=null){
										labels[Integer.parseInt(readtaxa.match().group(1))-1]=readtaxa.match().group(4);
										labelcount++;
									}
								}
							}
						}
					}
				}
			}
		}

		return labels;
	}

	/**
	 * Works as a line-driven state machine. State 0 looks for BEGIN DISTANCES, 1 for DIMENSIONS
	 * NTAX, 2 for FORMAT, 3 for MATRIX, and 4 reads rows until a line containing ';' moves it to
	 * state 5. Lines that do not match in the current state are skipped.
	 */
	public static void readintdistances(LineNumberReader reader, IntDistance intdist){
		/*
		* Reads the DISTANCES block from a nexus file and stores the entries in the given IntDistance.
		*/
		String currentline = null;
		String lowerline = null;
		Scanner readdist = null;
		Scanner formatscan = null;
		int state;
		int subindex;
		int ntax;
		int i;
		int j;
		String[][] dist = null;
		String values = null;
		String formatoptions = null;
		String triangleoption = null;
		String labelsoption = null;
		int triangle;
		int labelspos;
		int diagonal;

		i=0;
		// These are the defaults used when FORMAT omits an option: both triangles, diagonal
		// present, no labels.
		diagonal=1;
		triangle=0;
		labelspos=0;
		state=0;
		dist = null;
		values=null;
		while(state<5){
			try{
				currentline=reader.readLine();
			}catch(IOException ex){System.out.println("Error while reading distances block.");i=-1;break;}
			if(state<5 && currentline==null){
				System.out.println("Error occured while parsing distances block");
				i=-1;
				break;
			}
			lowerline=currentline.toLowerCase();
			if(state==0){
				/*
				* Find begin distances statement
				*/
				readdist=new Scanner(lowerline);
				if(readdist.findInLine("begin(\\s+)distances;")!=null){
					state=1;
				}
			}else{
				if(state==1){
					/*
					* Parse the dimensions ntax= statement and create the dist string matrix
					*/
					readdist=new Scanner(lowerline);
					if(readdist.findInLine("dimensions(\\s+)ntax=(\\S+);")!=null){
						ntax=Integer.parseInt(readdist.match().group(2));
						dist= new String[ntax][ntax];
						state=2;
					}
				}else{
					if(state==2){
						/*
						* Parses the format statement and extracts the triangle, diagonal and label options
						*/
						readdist=new Scanner(lowerline);
						if(readdist.findInLine("format(.*);")!=null){
							state=3;
							formatoptions = readdist.match().group(1);
							formatscan = new Scanner(formatoptions);
							// triangle is -1 for lower, 0 for both and 1 for upper. Any other
							// value leaves the previous setting in place.
							triangleoption = formatscan.findInLine("triangle=(\\S+)")!=null ? formatscan.match().group(1) : null;
							if(triangleoption!=null){
								triangle = triangleoption.equals("lower") ? -1 : triangle;
								triangle = triangleoption.equals("both") ? 0 : triangle;
								triangle = triangleoption.equals("upper") ? 1 : triangle;
							}
							// "nodiagonal" or "no diagonal" switches the diagonal off, but not the
							// "no" of "labels=no". "DIAGONAL" alone keeps the default.
							diagonal = new Scanner(formatoptions).findInLine("(^|\\s)no(\\s*)diagonal")!=null ? 0 : diagonal;
							formatscan = new Scanner(formatoptions);
							labelsoption = formatscan.findInLine("labels=(\\S+)")!=null ? formatscan.match().group(1) : null;
							if(labelsoption!=null){
								labelspos = labelsoption.equals("left") ? 1 : labelspos;
								labelspos = labelsoption.equals("no") ? 0 : labelspos;
							}
						}
					}else{
						if(state==3){
							/*
							* looks for the matrix statement 
							*/
							readdist=new Scanner(lowerline);
							if(readdist.findInLine("matrix")!=null){
								state=4;
								i=0;
							}
						}else{
							if(state==4){
								/*
								* looks for the end of the distances block and otherwise fills in the corresponding dist entries
								*/
								readdist=new Scanner(lowerline);
								if(readdist.findInLine(";")!=null){
									state=5;
									// When the ';' arrives, every row must already have been read,
									// so i must equal ntax.
									if(i<dist.length){
										System.out.println("Number of taxa larger than number of matrix rows");
										i=-1;
										break;
									}
								}else{
									readdist=new Scanner(currentline);
									values=null;
									/*
									* labels left
									*/
									if(labelspos==1){
										// With labels on the left, the first non-space token after
										// an optional [n] is taken as the label, and the rest of
										// the line holds the values.
										if(readdist.findInLine("(\\[(\\d+)\\])*(\\s*)(\\S+)(.*)")!=null){
											values=readdist.match().group(5).trim();
										}
									/*
									* no labels
									*/
									}else{
										if(readdist.findInLine("(\\[(\\d+)\\])*(.*)")!=null){
											values = readdist.match().group(3).trim();
										}
									}
									if(values!=null){
										/*
										* full dist matrix rows
										*/
										if(triangle==0){
											// Without a diagonal, column i is skipped and keeps
											// this zero.
											dist[i][i]="0";
											j=0;
											while(values.length()>0){
												j = (diagonal==0 && j==i) ? j+1 : j;
												// Splits on single spaces. Because of the
												// trim after each value, runs of spaces do not
												// produce empty values, but tabs are not treated as
												// separators.
												subindex=values.indexOf(' ');
												if(subindex==-1){
													subindex=values.length();
												}
												dist[i][j]=values.substring(0,subindex);
												values=values.substring(subindex).trim();
												j++;
											}
											i++;
										}
										/*
										* dist matrix entries in the lower triangular part without diagonal entries
										*/
										if(triangle==-1 && diagonal==0){
											// Without a diagonal, each row's diagonal entry is set
											// to zero, and the row supplies only the entries to
											// one side of it.
											dist[i][i]="0";
											j=0;
											while(values.length()>0){
												subindex=values.indexOf(' ');
												if(subindex==-1){
													subindex=values.length();
												}
												dist[i][j]=values.substring(0,subindex);
												// Each triangular value is copied to the mirrored
												// cell, so extractEntries can read the upper
												// triangle alone.
												dist[j][i]=dist[i][j];
												values=values.substring(subindex).trim();
												j++;
											}
											i++;	
										}
										/*
										* dist matrix entries in the lower triangular part with diagonal entries
										*/
										if(triangle==-1 && diagonal==1){
											j=0;
											while(values.length()>0){
												subindex=values.indexOf(' ');
												if(subindex==-1){
													subindex=values.length();
												}
												dist[i][j]=values.substring(0,subindex);
												dist[j][i]=dist[i][j];
												values=values.substring(subindex).trim();
												j++;
											}
											i++;
										}
										/*
										* dist matrix entries in the upper triangular part without diagonal entries
										*/
										if(triangle==1 && diagonal==0){
											dist[i][i]="0";
											// An upper-triangle row i without a diagonal starts at
											// column i+1. With a diagonal it starts at column i.
											j=i+1;
											while(values.length()>0){
												subindex=values.indexOf(' ');
												if(subindex==-1){
													subindex=values.length();
												}
												dist[i][j]=values.substring(0,subindex);
												dist[j][i]=dist[i][j];
												values=values.substring(subindex).trim();
												j++;
											}
											i++;
										}
										/*
										* dist matrix entries in the upper triangular part with diagonal entries
										*/
										if(triangle==1 && diagonal==1){
											j=i;
											while(values.length()>0){
												subindex=values.indexOf(' ');
												if(subindex==-1){
													subindex=values.length();
												}
												dist[i][j]=values.substring(0,subindex);
												dist[j][i]=dist[i][j];
												values=values.substring(subindex).trim();
												j++;
											}
											i++;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// On a failure the message is printed, i is -1 and intdist.dist stays null.
		if(i!=-1){
			extractEntries(dist,intdist);
		}
	}

	/**
	 * Turns the decimal strings into exact integers over one shared power of ten, so that no
	 * precision is lost. Only the upper triangle (j >= i) is read and then mirrored, so every cell
	 * on or above the diagonal must be filled.
	 */
	private static void extractEntries(String[][] m, IntDistance intdist){
		/*
		* Auxiliary method that extracts numerical entries from the string matrix 
		* and sets the corresponding entries in the IntDistance intdist.
		*/
		int i;
		int j;
		int dots;
		int ee;
		int p;
		int r;
		BigInteger a;
		BigInteger b;
		int maxscale;
		
		intdist.dist = new BigInteger[m.length][m.length];
		maxscale=0;
		a=null;
		b=null;
		i=0;
		j=0;
		
		// First pass: finds the largest number of decimal places any entry needs once its exponent
		// is applied. For "1.25e-1" there are 2 fraction digits and an exponent of -1, so 2 - (-1)
		// = 3 places. Entries that need no places count as 0.
		for(i=0;i<m.length;i++){
			for(j=i;j<m.length;j++){
				// A result of -1 means the character is absent.
				dots=m[i][j].indexOf('.');
				ee=Math.max(m[i][j].indexOf('e'),m[i][j].indexOf('E'));
				p=ee>=0 ? Math.min(m[i][j].length(),ee) : m[i][j].length();
				ee=ee>=0 && ee<m[i][j].length()-1 ? Integer.parseInt(m[i][j].substring(ee+1,m[i][j].length())) : 0;
				p=dots>=0 && p>dots+1 ? p-dots-1 : 0;
				p=p-ee;
				if(p>maxscale){
					maxscale=p;
				}
			}
		}
		
		// All entries share this scale. With maxscale 3 the scale is 1000, and each stored integer
		// is the value times 1000.
		intdist.scale = new BigInteger("10").pow(maxscale);
		
		// Second pass: the integer part a and the fraction digits b are shifted separately. For
		// "1.25e-1" with maxscale 3: a=1 and b=25, so 1*10^(3-1) + 25*10^(3-1-2) = 100 + 25 = 125,
		// which is 0.125 at scale 1000.
		for(i=0;i<m.length;i++){
			for(j=i;j<m.length;j++){
				dots=m[i][j].indexOf('.');
				ee=Math.max(m[i][j].indexOf('e'),m[i][j].indexOf('E'));
				p=ee>=0 ? Math.min(m[i][j].length(),ee) : m[i][j].length();
				// A leading '.' gives dots == 0, so the integer part falls to the mantissa branch,
				// or to zero when p is 0.
				a=dots>0 ? new BigInteger(m[i][j].substring(0,dots)) : p>0 ? new BigInteger(m[i][j].substring(0,p)) : new BigInteger("0");
				ee=ee>=0 && ee<m[i][j].length()-1 ? Integer.parseInt(m[i][j].substring(ee+1,m[i][j].length())) : 0;
				b=dots>=0 && p>dots+1 ? new BigInteger(m[i][j].substring(dots+1,p)) : new BigInteger("0");
				r=dots>=0 && p>dots+1 ? p-dots-1 : 0;
				p=ee;
				intdist.dist[i][j]=a.multiply(new BigInteger("10").pow(maxscale+p));
				intdist.dist[i][j]=intdist.dist[i][j].add(b.multiply(new BigInteger("10").pow(maxscale+p-r)));
				// The mirrored assignment keeps the stored matrix symmetric.
				intdist.dist[j][i]=intdist.dist[i][j];
			}
		}
	}


}
