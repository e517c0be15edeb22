import java.io.LineNumberReader;
import java.math.BigInteger;
import java.util.Random;

/*
 * This is a class that essentially provides a wrapper for a complete distance matrix.
 * Distances are stored doubled, so that half-integer values can be represented exactly.
 *  
 * */

public class IntDistance 
{
	public BigInteger [][] dist = null;
	public BigInteger scale = new BigInteger("1");
	public BigInteger two = new BigInteger("2");

	/*
	 * Constructors
	 */
	
	// Constructor that takes in a file
	public IntDistance(String filei)
	{
		int i =0;
		int j= 0;

		// Open the file up and read the content
		LineNumberReader ff=NexusIO.openlinereader(filei);
		// A file that cannot be opened, like a failed read, leaves dist null.
		if(ff!=null){
			NexusIO.readintdistances(ff, this);
			NexusIO.closelinereader(ff);
		}

		for(i=0; dist!=null && i<dist.length;i++){
			for(j=0; j<dist.length;j++){
				// Values read from the file are doubled here, so a stored 3 becomes 6 and
				// scaleBack prints it as 3 again.
				dist[i][j] = dist[i][j].multiply(two);
			}
		}
	}
	
	// Constructor that takes in the size of the matrix and the off-diagonal value
	public IntDistance(int size, int val)
	{
		int i =0;
		int j= 0;
		dist = new BigInteger[size][size];

		for(i=0; i<dist.length;i++){
			for(j=0; j<dist.length;j++){
				if(i == j){
					dist[i][j] = BigInteger.ZERO;
				}
				else{
					// Unlike the file constructor, val is stored as given and not doubled, so
					// scaleBack prints val 3 as 1.5.
					dist[i][j]=new BigInteger(Integer.toString(val));
				}
			}
		}
	}

	// Constructor that takes in the size of the matrix and fills it with random values 2 or 4
	public IntDistance(int size)
	{
		int i =0;
		int j= 0;
		dist = new BigInteger[size][size];
		Random rand = new Random();

		for(i=0; i<dist.length;i++){
			dist[i][i] = BigInteger.ZERO;	
			for(j=i + 1; j<dist.length;j++){
				// Stored 2 or 4 are doubled values, so the true distances are 1 or 2; any mix of
				// these always satisfies the triangle inequality.
				if(rand.nextDouble() < 0.5){
					dist[i][j] = new BigInteger("2");
					// The matrix is kept symmetric by sharing the same value for both halves.
					dist[j][i]=dist[i][j];
				}
				else{
					dist[i][j] = new BigInteger("4");
					dist[j][i]=dist[i][j];
				}
			}
		}
	}
	
	// This function prints out the current matrix
	public void print_distance()
	{
		int i = 0;
		int j = 0;

		System.out.println("Matrix:");

		for(i = 0; i < this.dist.length; i++)
		{
			for(j = 0; j < this.dist.length; j++)
			{
				System.out.print(scaleBack(dist[i][j],scale));
				System.out.print(" ");
			}
			System.out.println("");
		}

		System.out.println("");
	}

	// This function prints out the current matrix as stored, without scaling back
	public void print_distance_scaled()
	{
		int i = 0;
		int j = 0;

		System.out.println("Matrix:");

		for(i = 0; i < this.dist.length; i++)
		{
			for(j = 0; j < this.dist.length; j++)
			{
				System.out.print(dist[i][j].toString());
				System.out.print(" ");
			}
			System.out.println("");
		}

		System.out.println("");
	}
	
		
	// Returns true if the true distances are the same
	static public boolean are_equal(IntDistance a, IntDistance b)
	{
		int i = 0;
		int j = 0;
		boolean res = true;

		// Both matrices are assumed to have the same size as a; every differing index pair is
		// printed, not only the first.
		for(i = 0; i < a.dist.length; i++)
		{
			for(j = 0; j < a.dist.length; j++)
			{
				if(!((a.dist[i][j]).equals(b.dist[i][j])))
				{
					res = false;
					System.out.println(i + " " + j);
				}
			}
		}

		return res;
	}
	
	// This function adds another IntDistance to this one	
	public void add(IntDistance d2)
	{
		int i = 0;
		int j = 0;

		// The loop runs over d2's size, so d2 must not be larger than this matrix.
		for(i = 0; i < d2.dist.length; i++)
		{
			for(j = 0; j < d2.dist.length; j++)
			{
				this.dist[i][j] = this.dist[i][j].add(d2.dist[i][j]);
			}
		}
	}


	// This function determines if this distance matrix satisfies the triangle inequality
	public boolean satisfies_triangle_inequality()
	{
		int i = 0;
		int j = 0;
		int k = 0;

		for(i = 0; i < dist.length; i++)
		{
			for(j = 0; j < dist.length; j++)
			{
				for(k = 0; k < dist.length; k++)
				{
					// Check if it satisfies the triangle inequality
					if(dist[i][k].compareTo(dist[i][j].add(dist[j][k])) == 1)
					{
						System.out.println("i: " + i);
						System.out.println("j: " + j);
						System.out.println("k: " + k);
						System.out.println(dist[i][k].toString() + " > " + dist[i][j].toString() + " + " + dist[j][k].toString());
						return false;
					}
				}
			}
		}
		return true;
	}
	
	// Converts a doubled value back into its decimal string representation
	public static String scaleBack(BigInteger a, BigInteger scale)
	{
		BigInteger two = new BigInteger("2");
		// Integer division drops the half; the remainder by two decides whether ".5" is appended,
		// so 7 prints as "3.5".
		BigInteger temp = a.divide(two);
		String s = null;
		if(scale.equals(BigInteger.ONE)){
			s = temp.toString();
			if(!(a.remainder(two).equals(BigInteger.ZERO))){
				s = s.concat(".5");
			}
		}
		else{
			// With a scale other than one, temp is split into whole and fractional parts, and the
			// fraction gets as many digits as the scale has zeros (adding the scale and dropping its
			// leading 1 pads it), e.g. a = 10, scale = 100 gives "0.05"; the odd-half digit "5"
			// follows the fraction digits.
			s=temp.divide(scale).toString().concat(".").concat(temp.remainder(scale).add(scale).toString().substring(1));
			if(!(a.remainder(two).equals(BigInteger.ZERO))){
				s = s.concat("5");
			}
		}
		return s;
	}
}
