/*
 * Builds key parameters from raw component byte arrays and then calls initKey with the password.
 * Each non-null, non-empty array becomes a non-negative BigInteger, and null or empty components
 * leave their field unset.
 */
package SylaVik;

import java.math.BigInteger;

class KeyMaterialLoader extends KeyBase
{
	public KeyMaterialLoader(KeyComponents om, String pass)
	{
		try
		{
			if((om.p != null) && (om.p.length > 0))
				p = new BigInteger (1, om.p);
			if((om.x != null) && (om.x.length > 0))
				x = new BigInteger (1, om.x);
			if((om.q != null) && (om.q.length > 0))
				q = new BigInteger (1, om.q);
			if((om.g != null) && (om.g.length > 0))
				g = new BigInteger (1, om.g);
			if((om.y != null) && (om.y.length > 0))
				y = new BigInteger (1, om.y);
			if((om.k != null) && (om.k.length > 0))
				k = new BigInteger (1, om.k);

		}
		catch(Exception e)
		{
			throw new TelnetException(280, "Error decoding key: password was incorrect.");
		}

		initKey(pass);
	}
}
