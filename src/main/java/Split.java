import java.math.BigInteger;

// A split [X1,X2] of X is represented by an
// Array of int with X.length entries.
// split[i] = 0 means elem i of X is in X1.
// split[i] = 1 means elem i of X is in X2.

public class Split 
{
  public int[] split = null;
  int idxa = 0; // such that split[idxa] = 1;
  int idxb = 0; // such that split[idxb] = 0;
  BigInteger vda = null;
  BigInteger vdb = null;
  TDMap fa = null;
  TDMap fb = null;

  int size = 0;
  
  
  public Split(int n)
  {
    
    split = new int[n];
  }

  public Split(int n, IntDistance intdist)
  {
    split = new int[n];

    int p = 0, q = 0;
    BigInteger cand = new BigInteger("0");
    BigInteger temp = new BigInteger("0");

    // Just put as first split the trivial split
    for (p = 0; p < n-1; p++)
      {
	split[p] = 0;
      }
    // Only the last element goes in X2, so idxa=n-1 and idxb=0 are on opposite sides. This needs n
    // >= 2.
    split[n-1] = 1;

    // Determine vda and vdb
    
    idxa = n-1;
    idxb = 0;

    vda = new BigInteger(intdist.dist[idxa][idxb].toString());
    vdb = new BigInteger(intdist.dist[idxa][idxb].toString());

    for (p = 0; p < n; p++)
      for (q = p; q < n; q++)
	{
	  // Only pairs with both p and q on b's side (value 0) bound vda. q starts at p, so p=q is
	  // also tried, giving d(a,p).
	  if ((split[p] == split[idxb]) && (split[q] == split[idxb]))
	    {
	      // first compute [p|q|a] and set vda
	      cand = ((intdist.dist[idxa][p]).add(intdist.dist[idxa][q])).subtract(intdist.dist[p][q]);
	      // Halving the Gromov product: (d(a,p)+d(a,q)-d(p,q))/2. For example, 5+7-4=8 gives 4.
	      // BigInteger division truncates toward zero, so odd sums lose the half.
	      cand = cand.divide(intdist.two);
	      // Keeps the smallest product seen. The start value is d(a,b), so vda never exceeds it.
	      if ((cand.compareTo(vda)) == -1) vda = new BigInteger(cand.toString());
	    }
	  // Only pairs on a's side bound vdb. In the trivial split that is the single pair p=q=n-1.
	  if ((split[p] == split[idxa]) && (split[q] == split[idxa]))
	    {
	      // first compute [p|q|b] and set vdb
	      cand = ((intdist.dist[idxb][p]).add(intdist.dist[idxb][q])).subtract(intdist.dist[p][q]);
	      cand = cand.divide(intdist.two);
	      if ((cand.compareTo(vdb)) == -1) vdb = new BigInteger(cand.toString());
	    }
	}

    fa = new TDMap(n); // this has the tree metric corresponding to the construction, and E = E' \cap A x A^C
    fb = new TDMap(n); // and this has E = E' \cap A^C x A ...
    
    // next, we construct tdmaps for these aboveextensions...

    temp = vda.add(vdb);
    // Shared offset vda+vdb-d(a,b), which is added to the far side of each map.
    temp = temp.subtract(intdist.dist[idxa][idxb]);

    for (p = 0; p < split.length; p++)
      {
	// Elements on a's side go straight into fa and get the offset in fb. The other side mirrors
	// this.
	if (split[p] == split[idxa])
	  {
	    fa.tdm[p] = (intdist.dist[p][idxb]).subtract(vdb);
	    cand = temp.add(intdist.dist[p][idxb]);
	    cand = cand.subtract(vdb);
	    fb.tdm[p] = cand;
	  }
	else
	  {
	    cand = temp.add(intdist.dist[idxa][p]);
	    cand = cand.subtract(vda);
	    fa.tdm[p] = cand;
	    fb.tdm[p] = (intdist.dist[idxa][p]).subtract(vda);
	  }
      }

    fa.kuridx = -1;
    fb.kuridx = -1;

    for (p = 0; p < split.length; p++)
      {
	// If several entries are zero, the last such index wins. kuridx stays -1 when no entry is
	// zero.
	if (fa.tdm[p].equals(BigInteger.ZERO)) fa.kuridx = p;
	if (fb.tdm[p].equals(BigInteger.ZERO)) fb.kuridx = p;
      }


    // Next, we compute the graph connected components for fa and fb!

    Decomposer.compute_connected_components_from_scratch(fa,intdist);
    Decomposer.compute_connected_components_from_scratch(fb,intdist);
  }


  public void print_split()
  {
    int k = 0;
    for (k = 0; k < split.length; k++) System.out.print(split[k] + " ");
    System.out.print("\n");
  }


  public void compute_size()
  {
    int unit = 0;
    int zero = 0;
    int p = 0;

    for (p = 0; p < split.length; p++)
      {
	if (split[p] == 0)
	  {
	    zero++;
	  }
	else
	  {
	    unit++;
	  }
      }

    // Size is the smaller side's count. For 5 elements split 3/2 it is 2.
    if (zero < unit)
      {
	size = zero;
      }
    else
      {
	size = unit;
      }
  }

}
