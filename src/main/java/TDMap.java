import java.math.BigInteger;
import java.util.LinkedList;

// A TDMap represents a tree-defined map on
// a set X with modulus sep. It is represented
// by an array of BigInteger's of size n=X.length:
// distance between i and j is tdm[i] + tdm[j].
// --->  sep = max[i][j] tdm[i] + tdm[j]
// --->  if tdm[i] = 0, then the ith vertex is in the
// --->  center of the underlying tree.
// TDData is used to put some information that helps
// to check wheter a tree does not contain the center.
// IOW: when duality theorem is treated in detail,
// this does not have to be the center, but singletons
// are important!


public class TDMap 
{

  BigInteger[] tdm = null; // for TDM
  /**
   * Holds connected components and uses a raw list.
   */
  LinkedList ccomp = null;
  int kuridx = -1;
  int flag = 0;
  int used = 0;

  int id = 0;

  public TDMap(int n)
  {

    tdm = new BigInteger[n];
  }

  public void print_map(BigInteger scale)
  {
     // for DataComplexes.map
    int j = 0;
    // Every entry must be non-null here, otherwise scaling or printing fails.
    for (j = 0; j < tdm.length; j++) System.out.print(IntDistance.scaleBack(tdm[j], scale) + " ");
    System.out.print("\n");
  }

  public void print_map()
  {
    // for TDM objets
    int j = 0;
    for (j = 0; j < tdm.length; j++) System.out.print(tdm[j].toString() + " ");
    System.out.print("\n");
  }


  // computes the L_\infty - distance between two TDMaps!
  // (for comparing results from different roots)

  public static BigInteger get_distance(TDMap ftilde, TDMap fanti)
  {
    int i = 0;
    BigInteger temp = new BigInteger("0");
    BigInteger dist = new BigInteger("0");
    
    for (i = 0; i < ftilde.tdm.length; i++)
      {
	// Takes the absolute difference of entry i without calling abs.
	if ((ftilde.tdm[i].compareTo(fanti.tdm[i])) == 1)
	  temp = ftilde.tdm[i].subtract(fanti.tdm[i]);
	else
	  temp = fanti.tdm[i].subtract(ftilde.tdm[i]);
	
	// Keeps the running maximum. Maps of length 0 give 0. fanti must be at least as long as
	// ftilde.
	if ((temp.compareTo(dist)) == 1) dist = new BigInteger(temp.toString());
      }

    return dist;
  }

  
}
