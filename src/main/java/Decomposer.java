import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

/**
 *
 *  Decomposition module.
 */


public class Decomposer {

	/**
	 * Computes the cut points (and the block decomposition if necessary).
	 * Calls @see write_cut_points and @see write_blocks.
	 * @param d
	 * @param f
	 * @param opt
	 * @param nl
	 */
	public static void compute_cut_points (IntDistance d, String f, Options opt, String[] nl) {
		/* Pointbox and splits */
		LinkedList sps, sps_neu;
		TreeSet pbs, pbs_neu;
		LinkedList cutpoints;

		/* Blocks */
		LinkedList blocks = null, blockmetrics = null;
		BigInteger[][] dblockcutpoints = null;

		/* Iterator */
		int i;

		sps = new LinkedList();
		sps_neu = new LinkedList();
		// The TreeSet comparator removes duplicates: two maps the comparator treats as equal are
		// kept only once, even if they come from different splits.
		pbs = new TreeSet(new TDMapLexComparator());
		pbs_neu = new TreeSet(new TDMapLexComparator());
		cutpoints = new LinkedList();

		/* Compute all cut points (and block splits if necessary). */
		for (i=0; i < d.dist.length; i++) {

			if (opt.verbose) System.out.print("*");

			// Step i reads the state left by step i-1 in sps and pbs and writes the next state
			// only into sps_neu and pbs_neu. The old state is never changed while it is being
			// iterated.
			compute_cut_points (d, i, sps, sps_neu, pbs, pbs_neu);

			// The new generation replaces the old one, and the buffers are cleared for the next
			// taxon. Clearing first would lose the results that were just computed.
			sps.clear();
			sps.addAll(sps_neu);
			sps_neu.clear();

			pbs.clear();
			pbs.addAll(pbs_neu);
			pbs_neu.clear();
		}

		if (opt.verbose) System.out.println("");

		cutpoints.addAll(pbs);


		if (opt.blocks||opt.partialmetrics||opt.blockmetrics) {
			// Sorting assigns each cut point its 1-based id. compute_dist_cut_points and
			// compute_blocks index arrays by id-1, so the sort must come first.
			sort_cut_points (cutpoints, d.dist.length, d, opt);

			if (opt.verbose) System.out.println ("Compute blocks");

			// collect_cut_points also sets each used flag (0 only for points with more than one
			// component). compute_blocks depends on these flags.
			LinkedList mcp = collect_cut_points (cutpoints);
			TreeSet cp_by_id = new TreeSet (new TDMapComparator());

			cp_by_id.addAll(cutpoints);

			dblockcutpoints = compute_dist_cut_points(cutpoints);
			blocks = compute_blocks(cp_by_id, mcp, dblockcutpoints, opt);

			if (opt.verbose) System.out.println("");

		}

		if (opt.blockmetrics) {

			if (opt.verbose) System.out.println ("Compute block metrics");
			blockmetrics = compute_block_metrics(blocks, d, dblockcutpoints, opt);

		}

		if (opt.verbose&&opt.blockmetrics) {
			/* Check if everything is ok */
			System.out.println ("Check decomposition");
			// blockmetrics is only computed when opt.blockmetrics is set, and this check shares
			// that condition.
			if (!is_decomposition(blockmetrics,d, opt))
				System.out.println ("not okay");
			else
				System.out.println ("okay");
		}


		/* Write arrays */
		if (f != null) {
			/* Open file for write */
			PrintWriter pw;

			if (opt.verbose) System.out.println ("Write results to file");
			pw = NexusIO.openprintwriter(f);
			NexusIO.writeheader(pw);

			/* Write taxa */
			NexusIO.writetaxa (pw, d.dist.length, nl);

			/* Write input distances, if necessary */
			if (opt.inputmetric) {
				NexusIO.writedistances (pw, d.dist.length, d.dist, d.scale);
			}

			/* Write block splits */
			if (opt.blocksplits) {
				NexusIO.write_block_splits (pw, sps, d.dist.length);
			}

			/* Write cut points */
			if (opt.cutpoints) {
				NexusIO.write_cut_points(pw, cutpoints, d.dist.length, d.scale);
			}

			/* Write blocks */
			if (opt.blocks) {
				NexusIO.write_blocks(pw, blocks, d.dist.length, cutpoints.size());
			}

			/* Write partial metrics */
			if (opt.partialmetrics) {
				NexusIO.write_partial_metrics(pw, blocks, cutpoints, d.dist.length, d.scale);
			}

			/* Write block metrics */
			if (opt.blockmetrics) {
				NexusIO.write_block_metrics(pw, blockmetrics, d.dist.length, cutpoints.size(), d.scale);
			}

			NexusIO.closeprintwriter (pw);

		}

	}

	/**
	 * Computes the cut points w.r.t. taxon i using dynamic programming.
	 * @param d
	 * @param i
	 * @param sps
	 * @param sps_neu
	 * @param pbs
	 * @param pbs_neu
	 */
	private static void compute_cut_points (IntDistance d, int i, LinkedList sps, LinkedList sps_neu, TreeSet pbs, TreeSet pbs_neu) {
		/* splits iterator */
		Split sit;
		/* points iterator */
		TDMap pit;
		/* New splits */
		Split neu;
		/* New points */
		TDMap nsin;
		/* Iterator */
		int k,j;


		// For the first taxon only one map exists, of dimension 1: the Kuratowski map of taxon 0,
		// whose only entry is d(0,0).
		if (i == 0) {
			nsin = compute_kuratowski_map(d, 1, i);

			pbs_neu.add(nsin);

		} else {
			for (Iterator spl = sps.iterator(); spl.hasNext(); ) {
				sit = (Split) spl.next();
				/* First extension of the partial block split sit: */
				/* We add the new taxon on the a side of the split*/
				neu = new Split (i+1);

				neu.idxa = sit.idxa;
				neu.idxb = sit.idxb;

				for (j=0; j < i; j++)
					neu.split[j]=sit.split[j];
				// The new taxon, at the last index, takes the side label of idxa. The other
				// entries are copied from the previous split.
				neu.split[neu.split.length-1] = neu.split[neu.idxa];

				/* New virtual distance on side idxa, which is lower bounded by old one*/
				neu.vda = new BigInteger (sit.vda.toString());

				// Only the side that did not gain the taxon needs its virtual distance recomputed,
				// because the taxon was added to side a. vda is carried over unchanged.
				neu.vdb = update_virtual_distance (neu.idxb, neu, d, sit.vdb);

				if (is_block_split_extension(neu,d)) {

					compute_bridge_end_points (neu, sit, d, neu.split[neu.idxa]);

					pbs_neu.add(neu.fa);
					pbs_neu.add(neu.fb);
					sps_neu.add(neu);

				}

				/* Second extension of the partial block split sit: */
				/* We add the new taxon on the b side of the split*/
				neu = new Split(i+1);

				neu.idxa = sit.idxa;
				neu.idxb = sit.idxb;

				for (j=0; j < neu.split.length-1; j++)
					neu.split[j] = sit.split[j];
				// Mirror case: the new taxon goes to the side of idxb, so vda is recomputed and
				// vdb is kept.
				neu.split[neu.split.length-1] = neu.split[neu.idxb];

				/* New virtual distance on side idxb, which is lower bounded by old one*/
				neu.vda = update_virtual_distance (neu.idxa, neu, d, sit.vda);

				neu.vdb = new BigInteger (sit.vdb.toString());

				if (is_block_split_extension(neu,d)) {
					compute_bridge_end_points(neu, sit, d, neu.split[neu.idxb]);

					pbs_neu.add(neu.fa);
					pbs_neu.add(neu.fb);
					sps_neu.add(neu);
				}

			}

			/* The new taxon forms a trivial split */
			neu = new Split(i+1, d);
			// Split(i+1, d) builds the split that separates the new taxon from the rest. It is
			// kept only if its excess is positive.
			if (is_block_split_trivial(neu, d)) {
				/* In this case, the split consists of Kuratowski maps that are easy to compute */
				pbs_neu.add(neu.fa);
				pbs_neu.add(neu.fb);
				sps_neu.add(neu);
			}

			/* Extend all cutpoints */
			for (Iterator cpts = pbs.iterator(); cpts.hasNext(); ) {
				pit = (TDMap) cpts.next();

				nsin = new TDMap (i+1);

				nsin.kuridx = pit.kuridx;

				for (k=0;k<i;k++)
					nsin.tdm[k]=new BigInteger (pit.tdm[k].toString());


				/* d(i+1,pit) = d(i+1,j)-d(j,pit) for some j */
				nsin.tdm[i] = d.dist[i][0].subtract(pit.tdm[0]);

				for (k=1;k<i;k++) {
					BigInteger dist = d.dist[i][k].subtract(pit.tdm[k]);
					if (dist.compareTo(nsin.tdm[i]) == 1)
						nsin.tdm[i] = new BigInteger (dist.toString());
				}

				/* Test wether nsin is realised by a tree and add if necessary. */
				if (is_cut_point (nsin, pit, i, d))
					pbs_neu.add(nsin);
			}


			/* Compute new cutpoints for this taxon */
			for (j=0; j <= i; j++) {
				// For taxa 0..i, the Kuratowski maps in dimension i+1 are always added. The
				// TreeSet drops any map equal to one already added.
				pbs_neu.add(compute_kuratowski_map(d, i+1, j));
			}
		}

	}

	/**
	 * A map is rejected at once if any k gives tdm[i] + tdm[k] < d(i,k). Otherwise a Kuratowski
	 * map is always kept, while any other map is kept only when it has at least two connected
	 * components.
	 */
	private static boolean is_cut_point (TDMap nsin, TDMap pit, int i, IntDistance d) {
		int k;

		/* All distances fulfill the triangle inequality */
		for (k=0; k<nsin.tdm.length; k++)
			if (nsin.tdm[i].add(nsin.tdm[k]).compareTo (d.dist[i][k]) == -1)
				return false;

		if (is_kuratowski_map(nsin,d)) {
			// When the zero entry belongs to the new taxon itself, the component list of pit is
			// reused as a deep copy. Otherwise the new taxon is merged into the components.
			if (nsin.kuridx == i) {
				/* If it is a Kuratowski map, the new list of connected components */
				/* is just copied from the old one */
				nsin.ccomp = copy_connected_components(pit.ccomp);
			}
			else
				nsin.ccomp = merge_components(pit.ccomp,nsin,d);

			return true;
		}
		else {
			/* nsin is cut point ? */
			nsin.ccomp = merge_components (pit.ccomp, nsin, d);
			if (nsin.ccomp.size() > 1)
				return true;
		}

		return false;
	}

	/* Computes the two bridge end points fa and fb of the block split neu */
	/* and their connected components, based on the previous split sit */
	private static void compute_bridge_end_points (Split neu, Split sit, IntDistance d, int ja) {
		int k = 0;

		/* Excess for this split */
		BigInteger excess = neu.vda.add(neu.vdb).subtract(d.dist[neu.idxa][neu.idxb]);

		neu.fa = new TDMap (neu.split.length);
		neu.fb = new TDMap (neu.split.length);

		for (k=0; k < neu.split.length; k++) {
			if (neu.split[k] == neu.split[neu.idxa]) {
				neu.fa.tdm[k] = d.dist[k][neu.idxb].subtract(neu.vdb);
				neu.fb.tdm[k] = (d.dist[k][neu.idxb].add(excess)).subtract(neu.vdb);
			}
			else {
				neu.fa.tdm[k] = (d.dist[neu.idxa][k].add(excess)).subtract(neu.vda);
				neu.fb.tdm[k] = d.dist[neu.idxa][k].subtract(neu.vda);
			}
		}


		// kuridx is the first index with a zero entry, or -1 if there is none.
		neu.fa.kuridx = -1;
		for (k=0; k < neu.fa.tdm.length; k++)
			if (neu.fa.tdm[k].equals (BigInteger.ZERO)) {
				neu.fa.kuridx = k;
				break;
			}
		neu.fb.kuridx = -1;
		for (k=0; k < neu.fb.tdm.length; k++)
			if (neu.fb.tdm[k].equals (BigInteger.ZERO)) {
				neu.fb.kuridx = k;
				break;
			}

		/* Computation of the connected components */
		if (ja == neu.split[neu.idxa]) {
			/* Kuratowski or merge computation */
			if (neu.fb.tdm[neu.split.length-1].equals(BigInteger.ZERO))
				neu.fb.ccomp = copy_connected_components(sit.fb.ccomp);
			else
				neu.fb.ccomp = merge_components (sit.fb.ccomp, neu.fb, d);

			if (neu.fa.tdm[neu.split.length-1].equals(BigInteger.ZERO))
				neu.fa.ccomp = copy_connected_components(sit.fa.ccomp);
			else {
				/* Different split ? */
				if (sit.vdb.equals(neu.vdb))
					neu.fa.ccomp = merge_components(sit.fa.ccomp, neu.fa, d);
				else
					neu.fa.ccomp = connected_components_from_split (neu);
			}
		}
		else {
			if (neu.fa.tdm[neu.split.length-1].equals(BigInteger.ZERO))
				neu.fa.ccomp = copy_connected_components(sit.fa.ccomp);
			else
				neu.fa.ccomp = merge_components(sit.fa.ccomp,neu.fa,d);

			if (neu.fb.tdm[neu.split.length-1].equals(BigInteger.ZERO))
				neu.fb.ccomp = copy_connected_components(sit.fb.ccomp);
			else {
				/* Different split ? */
				if (sit.vda.equals(neu.vda))
					neu.fb.ccomp = merge_components(sit.fb.ccomp, neu.fb, d);
				else
					neu.fb.ccomp = connected_components_from_split(neu);
			}
		}
	}

	/** Compute the connected components from the two sides of a split */
	private static LinkedList connected_components_from_split (Split s) {
		int k;
		LinkedList a, b, result;

		a = new LinkedList();
		b = new LinkedList();

		result = new LinkedList();
		result.add(a);
		result.add(b);
		for (k=0; k<s.split.length; k++) {
			if (s.split[k] == s.split[s.idxa])
				a.add (new Integer(k));
			else
				b.add (new Integer(k));
		}
		return result;
	}

	/* Copies a list of connected components, for a description, see TDMap.ccomp. */
	private static LinkedList copy_connected_components (LinkedList cc) {
		Iterator itcc;
		LinkedList sec;
		LinkedList result;

		result = new LinkedList();
		sec = null;
		itcc = null;
		for (itcc = cc.iterator(); itcc.hasNext(); ) {
			sec = new LinkedList ();
			sec.addAll ((LinkedList)itcc.next());
			result.add (sec);
		}
		return result;
	}


	private static LinkedList merge_components (LinkedList cc, TDMap m, IntDistance d) {
		LinkedList result = new LinkedList();
		LinkedList merged_component = new LinkedList();
		Iterator itcc;
		Iterator iti;
		LinkedList current_component;
		int i;
		boolean same;

		iti = null;
		current_component = null;


		// The new taxon has index tdm.length-1 and starts a merged component. Every old component
		// joined to it through a strict inequality d(i,new) < m(i) + m(new) is folded into that
		// component. Components not joined are copied and kept apart.
		for (itcc = cc.iterator(), merged_component.add (new Integer (m.tdm.length - 1)); itcc.hasNext(); ) {
			same = false;
			/* Compute for the current component if it can be connected to the new taxon. */
			for (current_component = (LinkedList) itcc.next(), iti = current_component.iterator(); iti.hasNext(); ) {
				i = ((Integer) iti.next()).intValue();
				if (d.dist[i][m.tdm.length - 1].compareTo (m.tdm[i].add(m.tdm[m.tdm.length - 1])) == -1) {
					merged_component.addAll(current_component);
					same = true;
					break;
				}
			}


			/* If the connected component is not the same as before, and a new one is allocated. */
			/* In this case the taxon is a cutpoint. */
			if (!same) {
				/* Copy was necessary. */
				LinkedList comp = new LinkedList();
				comp.addAll(current_component);

				result.add (comp);
			}
		}
		/* Do not forget to add the new component. */
		result.add(merged_component);
		return result;
	}


	/* Checks whether the trivial split has a positive excess. */
	private static boolean is_block_split_trivial (Split neu, IntDistance d) {
		BigInteger excess = neu.vda.add(neu.vdb).subtract(d.dist[neu.idxa][neu.idxb]);
		if (excess.compareTo(BigInteger.ZERO) == 1)
			return true;
		else
			return false;
	}


	private static boolean is_block_split_extension (Split neu, IntDistance d) {
		int k, i;

		/* We have to test the existence of an extension */

		i = neu.split.length - 1;
		for (k = 0; k < neu.split.length; k++) {
			/* We are only interested in case where i is added to an existing side. */
			if (neu.split[k] != neu.split[i]) {

				if (neu.split[i] == neu.split[neu.idxa])
				{
					/* Additional test for the sides a and b: */
					if (!((d.dist[neu.idxa][neu.idxb].add(d.dist[i][k])).equals((d.dist[i][neu.idxb].add(d.dist[k][neu.idxa])))))
					{
						return false;
					}
				}
				else
				{
					/* In this case it does not matter to which side k is added: */
					if (!((d.dist[neu.idxa][neu.idxb].add(d.dist[i][k])).equals((d.dist[i][neu.idxa].add(d.dist[k][neu.idxb])))))
					{
						return false;
					}
				}
			}

		}

		// Extension holds only if every four-point equality above was met and the excess is
		// strictly positive. Zero excess rejects the split.
		if (neu.vda.add(neu.vdb).subtract(d.dist[neu.idxa][neu.idxb]).compareTo(BigInteger.ZERO) == 1)
			return true;
		else
			return false;
	}

	/* Updates virtual distance wrt to l-th taxon */
	private static BigInteger update_virtual_distance (int l, Split neu, IntDistance d, BigInteger pvd) {
		BigInteger vd = new BigInteger (pvd.toString());
		BigInteger new_vd = new BigInteger (vd.toString());
		int k = 0;
		int idxi = neu.split.length - 1;

		for (k=0; k < neu.split.length; k++) {
			if (neu.split[idxi] == neu.split[k]) {
				// Candidate is (d(l,new) + d(l,k) - d(k,new)) / 2 over every k on the new taxon's
				// side, including the new taxon itself. BigInteger.divide truncates toward zero.
				// The minimum of these and the previous value is kept, so the virtual distance
				// never increases.
				new_vd = d.dist[l][idxi].add(d.dist[l][k]).subtract(d.dist[k][idxi]).divide (d.two);
				if (new_vd.compareTo (vd) == -1)
					vd = new BigInteger (new_vd.toString());
			}
		}
		return vd;
	}



	private static TDMap compute_kuratowski_map (IntDistance d, int dimension, int idx) {
		TDMap mp;

		mp = new TDMap(dimension);
		mp.kuridx = idx;

		for (int i=0; i < dimension; i++)
			mp.tdm[i] = new BigInteger (d.dist[idx][i].toString());

		compute_connected_components_from_scratch (mp, d);

		return mp;
	}



	/* Compute the connected components of a map from scratch */
	/* by breadth-first search. */
	public static void compute_connected_components_from_scratch (TDMap mp, IntDistance d) {
		/* Used arrays */
		int[] used = new int[mp.tdm.length];
		/* BFS Queue */
		LinkedList bfq;
		/* Current connected component */
		LinkedList current_component = null;

		/* Iterators */
		int i,j,k;

		mp.ccomp = new LinkedList();

		/* Initialiize everything */
		for (i=0; i < used.length; i++)
			used[i] = 0;

		bfq = new LinkedList();

		// The kuridx point is excluded from every component. Two other points are connected when
		// d(j,k) < tdm[j] + tdm[k].
		for (i=0; i < used.length; i++) {

			/* Search for connected components */
			if (i != mp.kuridx) {
				// If i was already reached, the queue is empty here and the while loop below does
				// nothing.
				if (used[i] == 0) {
					bfq.add (new Integer(i));
					used[i] = 1;
					current_component = new LinkedList ();
					mp.ccomp.add (current_component);
				}

				while (!bfq.isEmpty()) {
					j = ((Integer) bfq.removeFirst()).intValue();
					current_component.add(new Integer(j));
					for (k=0; k < used.length; k++) {
						if (k != mp.kuridx) {

							/* New child need to be added to the current connected component */
							if ((d.dist[j][k].compareTo(mp.tdm[j].add(mp.tdm[k])) == -1)&&(used[k] == 0)) {
								used[k] = 1;
								bfq.add(new Integer(k));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds a point structure pit to the point box.
	 * @param bs
	 * @param pit
	 */
	private static void add_cut_point (LinkedList bs, TDMap pit) {
		Iterator it;
		int k;
		boolean equal;
		TDMap tdm;

		equal = false;
		// This is a linear scan comparing every entry. The point is added only if no stored point
		// has identical tdm values.
		for (it=bs.iterator(); it.hasNext(); ) {
			equal = true;

			tdm = (TDMap) it.next();
			for (k=0; k < pit.tdm.length; k++) {
				if (!tdm.tdm[k].equals(pit.tdm[k])) {
					equal = false;
					break;
				}
			}

			if (equal)
				break;
		}

		if (!equal)
			bs.add(pit);
	}


	/**
	 * Moves the first cut point with a zero entry for each taxon
	 * to the front (in taxon order) and numbers all cut points.
	 * @param cutpoints
	 * @param ntaxa
	 * @param d
	 * @param opt
	 */
	private static void sort_cut_points (LinkedList cutpoints, int ntaxa, IntDistance d, Options opt) {
		LinkedList result;
		int k;
		TDMap p;
		Iterator iti;
		TDMap[] trivial;


		result = new LinkedList();
		iti = cutpoints.iterator();
		trivial = new TDMap[ntaxa];
		k = 0;

		for (k = 0; k < ntaxa; k++)
			trivial[k] = null;

		while (iti.hasNext()) {
			p = (TDMap) iti.next();
			k = 0;
			// Each point is claimed as trivial for at most one taxon: the first k with a zero
			// entry whose slot is still free. Setting k to ntaxa+1 marks it claimed, and only
			// unclaimed points (k == ntaxa) stay in the main list.
			while (k < ntaxa) {
				if (p.tdm[k].equals(BigInteger.ZERO)&&(trivial[k] == null)) {
					trivial[k] = p;
					k = ntaxa+1;
				}
				else
					k++;
			}

			if (k == ntaxa)
				result.add(p);
		}

		cutpoints.clear();
		cutpoints.addAll (result);


		for (k=ntaxa-1; k >= 0; k--) {
			// A taxon at distance zero from an earlier one shares that taxon's point, so its
			// slot stays null and is skipped.
			if (trivial[k] == null)
				continue;

			if (!is_kuratowski_map(trivial[k],d))
			{
				if (opt.verbose) {

				}
			}

			// Adding from the last taxon to the first leaves the trivial points at the front in
			// taxon order.
			cutpoints.addFirst(trivial[k]);
		}

		// Ids start at 1, matching the id-1 indexing elsewhere.
		for (k=1, iti=cutpoints.iterator(); iti.hasNext(); ) {
			((TDMap) iti.next()).id = k;
			k++;
		}
	}

	private static LinkedList collect_cut_points (LinkedList cutpoints) {
		Iterator it;
		LinkedList result = new LinkedList();

		it = null;
		for (it = cutpoints.iterator(); it.hasNext(); ) {
			TDMap p = (TDMap) it.next();

			if (p.ccomp.size() > 1) {
				p.used = 0;
				result.add(p);
			}
			else {
				/* We have to remember that already used nodes are connected */
				p.used=1;
			}
		}
		return result;
	}

	/**
	 * Computes the blocks of the decomposition.
	 * @param sn
	 * @param cutpoints
	 * @param dblockcutpoints
	 * @param opt
	 * @return
	 */
	private static LinkedList compute_blocks (TreeSet sn, LinkedList cutpoints, BigInteger[][] dblockcutpoints, Options opt) {
		Iterator i, j;
		LinkedList snns;
		LinkedList q;
		TreeSet snn;
		LinkedList result;
		TDMap v, w, m;

		i = null;
		j = null;
		snns = null;
		q = null;
		snn = null;
		result = new LinkedList();
		v = null;
		w = null;
		m = null;

		/* The recursion anchor, if all vertices are used.*/

		if (cutpoints.isEmpty()) {

			if (opt.verbose) System.out.print("*");

			snn = new TreeSet(new TDMapComparator());
			snn.addAll(sn);
			result.add(snn);
			return result;

		}

		/* Select the first map */

		m = (TDMap) cutpoints.removeFirst();
		/* The current map is used by the recursion branch in the next step */
		m.used = 1;

		/* Now, compute all connected components w.r.t. the current (now removed) cutpoint. */
		snns = new LinkedList();

		/* A Queue for breadth-first-search */
		q = new LinkedList();

		// The flags are reset because sn's maps are shared with the recursive calls that came
		// before.
		for (i = sn.iterator(); i.hasNext();)
			((TDMap) i.next()).flag=0;

		for (i = sn.iterator(); i.hasNext();) {
			v = (TDMap) i.next();

			/* New connected component ? */
			if ((dblockcutpoints[m.id - 1][v.id - 1].compareTo(BigInteger.ZERO)==1)&&(v.flag == 0)) {
				q.add(v);
				v.flag = 1;
				snn = new TreeSet(new TDMapComparator());

				snns.add(snn);
			}

			/* Breadth-first-search */
			while (!q.isEmpty()) {
				w = (TDMap) q.removeFirst();
				snn.add(w);

				for (j = sn.iterator(); j.hasNext(); ) {
					v = (TDMap) j.next();
					/* The successors of w need to be added to the Queue */
					/* A successor is a vertex v different from m for which */
					/* m does not lie between w and v */
					if ((dblockcutpoints[m.id - 1][v.id - 1].compareTo(BigInteger.ZERO)==1)&&
							(dblockcutpoints[w.id - 1][v.id - 1].compareTo(dblockcutpoints[m.id - 1][v.id - 1].add (dblockcutpoints[m.id - 1][w.id-1]))==-1)&&
							(v.flag==0)) {

						v.flag = 1;
						q.add(v);
					}
				}
			}
		}


		/* The same procedure for every connected component */
		LinkedList l;

		for (j = snns.iterator(); j.hasNext(); ) {
			snn = (TreeSet) j.next();
			l = new LinkedList();

			for (i = snn.iterator(); i.hasNext(); ) {
				v = (TDMap) i.next();
				if (v.used == 0)
					l.add(v);
			}

			// m is put back into every component, so the cut point belongs to each block it
			// separates.
			snn.add(m);

			/* Add everything to the result */
			result.addAll(compute_blocks(snn, l, dblockcutpoints, opt));
		}

		return result;

	}


	/** Checks for double points */
	public static int check_uniqueness (LinkedList cp) {
		TDMap p1, p2;
		Iterator pit1, pit2;
		int result;

		p1 = null;
		p2 = null;
		pit1 = cp.iterator();
		result = 0;
		while (pit1.hasNext()) {
			p1 = (TDMap) pit1.next();

			pit2 = cp.iterator();
			while (pit2.hasNext()) {
				p2 = (TDMap) pit2.next();
				if ((p1 != p2)&&(TDMap.get_distance(p1,p2).equals(BigInteger.ZERO)))
					result++;
			}
		}
		// Each coinciding pair is counted twice, once in each order, so the count is halved.
		return result/2;
	}


	public static boolean is_kuratowski_map (TDMap p, IntDistance d) {
		int k;

		for (k=0; k < p.tdm.length; k++) {
			/* Kuratowski map has index in pkt.kuridx */
			/* and every vertex is distance0 to it */
			if (p.tdm[k].equals(BigInteger.ZERO)) {
				// This sets kuridx as a side effect. It is reset to -1 only when a later entry
				// fails. If no zero entry exists, an earlier kuridx value is left as it was.
				p.kuridx = k;
				break;
			}
		}
		if (p.kuridx < 0)
			return false;
		else {
			for (k = 0; k < p.tdm.length; k++) {
				if (!p.tdm[k].equals(d.dist[k][p.kuridx])) {
					p.kuridx = -1;
					return false;
				}
			}
			return true;
		}
	}



	public static LinkedList compute_block_metrics (LinkedList blocks, IntDistance d, BigInteger[][] dbcp, Options opt) {
		LinkedList result;
		TreeSet blcks;
		IntDistance bmtr;
		Iterator sigma, blocksigma, innersigma;
		int a,b;
		TDMap v, w;
		BigInteger cdist;

		sigma = null;
		result = new LinkedList();
		a = 0;
		b = 1;
		cdist = new BigInteger ("0");
		v = null;
		w = null;

		for (sigma = blocks.iterator(); sigma.hasNext(); ) {

			if (opt.verbose) System.out.print("*");

			blocksigma = null;
			/* A block of cutpoints */
			blcks = (TreeSet) sigma.next();

			/* Distance matrix of the block */
			bmtr = new IntDistance (d.dist.length, 0);
			result.add (bmtr);

			/* Computation of the block distance */
			for (a = 0; a < d.dist.length; a++)
				for (b = 0; b < d.dist.length; b++) {

					for (blocksigma = blcks.iterator(); blocksigma.hasNext(); ) {

						v = (TDMap) blocksigma.next();

						for (innersigma = blcks.iterator(); innersigma.hasNext(); ) {
							w = (TDMap) innersigma.next();
							cdist = dbcp[v.id-1][w.id-1];
							// The block distance for (a,b) is the largest cut-point distance v–w
							// inside the block such that v(a) + d(v,w) + w(b) equals d(a,b)
							// exactly. Otherwise it stays 0.
							if (((v.tdm[a].add(w.tdm[b])).add(cdist)).equals(d.dist[a][b])) {
								if (cdist.compareTo(bmtr.dist[a][b]) == 1)
									bmtr.dist[a][b] = new BigInteger (cdist.toString());
							}
						}
					}
				}
		}

		if (opt.verbose) System.out.println("");

		return result;
	}



	/* Checks for every entry of the distance matrix wether we have found the right block */
	public static boolean is_decomposition (LinkedList blk, IntDistance d, Options opt) {
		Iterator i;
		IntDistance result;

		i = null;
		result = new IntDistance(d.dist.length, 0);

		for (i = blk.iterator(); i.hasNext();) {

			if (opt.verbose) System.out.print("*");

			// The input is a valid decomposition exactly when the sum of all block metrics
			// reproduces d entry by entry.
			result.add((IntDistance) i.next());
		}
		return IntDistance.are_equal(result, d);
	}

	public static BigInteger[][] compute_dist_cut_points (LinkedList cutpoints) {
		BigInteger[][] dret = new BigInteger[cutpoints.size()][cutpoints.size()];
		Iterator v;
		Iterator w;
		v = null;
		w = null;
		for (v = cutpoints.iterator(); v.hasNext();) {
			TDMap p1 = (TDMap) v.next();
			for (w = cutpoints.iterator(); w.hasNext();) {
				TDMap p2 = (TDMap) w.next();
				// The matrix is indexed by id-1, so the ids must be 1..size with no gaps, as set
				// by sort_cut_points.
				dret[p1.id-1][p2.id-1] = TDMap.get_distance(p1,p2);
			}
		}
		return dret;
	}
}
