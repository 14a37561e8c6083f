/**
 * Holds mantissa times 10 to the exponent, both as longs. Constructors store zero with exponent 0.
 * NaN is the pair Long.MAX_VALUE, Long.MAX_VALUE.
 */
public final class Decimal {
	/** not a number */
	private static final Decimal NAN=new Decimal(Long.MAX_VALUE,Long.MAX_VALUE);
	/** pi */
	private static Decimal PI=new Decimal(3141592653589793238L,-18L);
	/** 0 */
	private static Decimal ZERO=new Decimal();
	/** 1 */
	private static Decimal ONE=new Decimal(1L);
	/** pi/2 */
	private static Decimal HALF_PI=PI.divide(2L);
	/** pi/6 */
	private static Decimal PI_OVER_SIX=HALF_PI.divide(3L);
	static{
		// values that are computed but not kept
		new Decimal(1732050807568877294L,-18L);
		new Decimal(271828182845904512L,-17L);
		new Decimal(2302585092994045684L,-18L);
		HALF_PI.divide(2L);
		PI_OVER_SIX.divide(2L);
		PI.multiply(2L);
		PI.multiply(4L);
		new Decimal(-6931471805599453094L,-19L);
	}
	/** exponent*/
	private long exponent;
	/** mantissa */
	private long mantissa;
	/** a mantissa below this may still be scaled up by 10 */
	private long epsilon=Long.MAX_VALUE/100;
	/**
	 * 0 constructor
	 */
	public Decimal(){
		exponent=0;
		mantissa=0;
	}
	/**
	 * constructor with long n
	 * @param n an integral value
	 */
	private Decimal(long n){
		mantissa=n;
		exponent=0;
	}
	/**
	 * constructor with mantissa and exponent
	 * @param mantissa the mantissa value
	 * @param exponent the exponent
	 */
	private Decimal(long mantissa,long exponent){
		this.mantissa=mantissa;
		if(this.mantissa==0)
			this.exponent=0;
		else
			this.exponent=exponent;
	}
	/**
	 * copy constructor
	 * @param d the Decimal object to copy
	 */
	private Decimal(Decimal d){
		mantissa=d.mantissa;
		if(mantissa==0)
			exponent=0;
		else
			exponent=d.exponent;
	}
	/**
	 * String representation of this object.
	 * @return a String representation of this object
	 */
	public final String toString(){
		long n=0L;
		// NaN is recognised by its fields, not by identity, because every result is a new object.
		boolean isNaN=(mantissa==NAN.mantissa&&exponent==NAN.exponent);
		if(isNaN)
			return "NaN";
		// This changes the stored form of this object, though not its value. For example, 1200e-2
		// becomes 12e0.
		normalize();
		n=mantissa;
		String text=new Long(n).toString();
		int len=text.length();
		boolean isNegative=false;
		if(mantissa<0){
			isNegative=true;
			text=text.substring(1,len);
			len--;
		}
		StringBuffer buf=new StringBuffer();
		int x;
		if(exponent<0){
			x=(int)Math.abs(exponent);
			// Example: mantissa 5, exponent -3 gives "0.005".
			if(x>=len){
				buf.append(text);
				for(int i=0;i<x-len;i++)
					buf.insert(0,"0");
				buf.insert(0,"0.");
			}else{
				buf.append(text.substring(0,len-x));
				buf.append(".");
				buf.append(text.substring(len-x));
			}
		}else if(len+exponent>6){
			buf.append(text.charAt(0));
			if(text.length()>1){
				buf.append(".");
				buf.append(text.substring(1));
			}else{
				buf.append(".0");
			}
			buf.append("E"+(len-1+exponent));
		}else{
			buf.append(text);
			for(int i=0;i<exponent;i++)
				buf.append("0");
		}
		text=buf.toString();
		if(isNegative)
			text="-"+text;
		return text;
	}
	/**
	 * @param d a Decimal object
	 * @return this+d
	 */
	public final Decimal add(Decimal d){
		if(d.approxEquals(ZERO))
			return new Decimal(this);
		long ex1=this.exponent;
		long ex2=d.exponent;
		long m1=this.mantissa;
		long m2=d.mantissa;
		// The operand with the larger exponent gains a digit while it stays below epsilon.
		// Otherwise the other operand loses its last digit. Example: 5e2 + 3e0 becomes 500e0 + 3e0
		// = 503e0.
		while(ex1!=ex2){
			if(ex1>ex2){
				if(Math.abs(m1)<epsilon){
					m1*=10;
					ex1--;
				}else{
					m2/=10;
					ex2++;
				}
			}else if(ex1<ex2){
				if(Math.abs(m2)<epsilon){
					m2*=10;
					ex2--;
				}else{
					m1/=10;
					ex1++;
				}
			}
		}
		
		// If the sum would overflow, both operands drop a digit and share one exponent step. If it
		// still overflows, the result is NaN.
		if((m1>0L&&m2>Long.MAX_VALUE-m1)||(m1<0L&&m2<Long.MIN_VALUE-m1)){
			m1/=10;
			ex1++;
			m2/=10;
		}
		if(m1>0L&&m2>Long.MAX_VALUE-m1)
			return new Decimal(NAN);
		else if(m1<0L&&m2<Long.MIN_VALUE-m1)
			return new Decimal(NAN);
		return new Decimal((m1+m2),ex1);
	}
	/**
	 * @param d a Decimal object
	 * @return this-d
	 */
	public final Decimal subtract(Decimal d){
		if(d.approxEquals(ZERO))
			return new Decimal(mantissa,exponent);
		return add(new Decimal(-d.mantissa,d.exponent));
	}
	/**
	 * @param m a multiplier
	 * @return this*m
	 */
	public final Decimal multiply(long m){
		Decimal t=new Decimal(m,0L);
		// a copy, so that scaling to fit a long leaves this value as it is
		Decimal d=new Decimal(this);
		if(t.approxEquals(ZERO)||d.approxEquals(ZERO))
			return new Decimal(ZERO);
		else if(t.approxEquals(ONE))
			return new Decimal(d);
		
		boolean tNeg=false;
		boolean dNeg=false;
		
		// Signs are stripped so the fit checks divide positive magnitudes. They are restored
		// before multiplying.
		if(d.mantissa<0)
			tNeg=true;
		
		if(tNeg)
			d.mantissa=-d.mantissa;
		if(t.mantissa<0)
			dNeg=true;
		if(dNeg)
			t.mantissa=-t.mantissa;
		
		// The larger magnitude drops digits, raising its exponent, until the product fits in a
		// long.
		while(true){
			if(t.mantissa>d.mantissa){
				if(Long.MAX_VALUE/d.mantissa<t.mantissa){
					t.mantissa/=10;
					t.exponent++;
				}else
					break;
			}else if(Long.MAX_VALUE/t.mantissa<d.mantissa){
				d.mantissa/=10;
				d.exponent++;
			}
			else
				break;
		}
		
		if(tNeg)
			d.mantissa=-d.mantissa;
		if(dNeg)
			t.mantissa=-t.mantissa;
		
		long resultEx=d.exponent+t.exponent;
		long resultMant=d.mantissa*t.mantissa;
		
		return new Decimal(resultMant,resultEx);
	}
	/**
	 * @param m a divisor
	 * @return this/m
	 */
	public final Decimal divide(long m){
		Decimal t=new Decimal(m,0L);
		Decimal d=this;
		if(t.approxEquals(ONE))
			return new Decimal(d);
		long quotient=0L;
		long scale=0L;
		long numerator=d.mantissa;
		long divisor=t.mantissa;
		long w1=d.exponent;
		long w2=t.exponent;
		// Dividing by zero gives NaN.
		if(divisor==0)
			return new Decimal(NAN);
		if(numerator==0)
			return new Decimal(ZERO);
		// Long division one digit at a time. Each remainder times 10 lowers w1. It stops on a zero
		// remainder or when one more digit could overflow. Example: 1/4 gives quotient 25 and
		// scale -2, which is 0.25.
		while(true){
			quotient+=numerator/divisor;
			numerator=numerator%divisor;
			if(numerator==0||Math.abs(quotient)>Long.MAX_VALUE/10){
				break;
			}
			// A remainder too large to multiply by 10 makes the divisor lose a digit instead.
			if(Math.abs(numerator)>Long.MAX_VALUE/10){
				divisor=divisor/10;
				w2++;
			}else{
				numerator=numerator*10;
				w1--;
			}
			quotient*=10;
		}
		scale=w1-w2;
		Decimal result=new Decimal(quotient,scale);
		result.normalize();
		return result;
	}
	/**
	 * Moves trailing zeros of the mantissa into the exponent.
	 */
	private void normalize(){
		// Required, since 0 % 10 is 0 and the loop would never end.
		if(mantissa==0)
			return;
		
		while(mantissa%10==0L){
			mantissa/=10L;
			exponent++;
		}
	}
	/**
	 * @param n a Decimal object
	 * @return true or false based on whether or not this and n are approximately equal
	 */
	private boolean approxEquals(Decimal n){
		long ex1=this.exponent;
		long ex2=n.exponent;
		long m1=this.mantissa;
		long m2=n.mantissa;
		
		if((m1==0L&&m2==0L)||(m1==m2&&ex1==ex2))
			return true;
		long ex=ex1-ex2;
		// Exponents more than 20 apart count as unequal without aligning.
		if(ex<-20L||ex>20L)
			return false;
		
		// Alignment can truncate digits, so values equal after truncation compare as equal.
		while(ex1!=ex2){
			if(ex1>ex2){
				if(Math.abs(m1)<epsilon){
					m1*=10;
					ex1--;
				}else{
					m2/=10;
					ex2++;
				}
			}else if(ex1<ex2){
				if(Math.abs(m2)<epsilon){
					m2*=10;
					ex2--;
				}else{
					m1/=10;
					ex1++;
				}
			}
		}
		if(m1==m2)
			return true;
		return false;
	}
	/**
	 * Creates a Decimal object from the string of characters specified.
	 * @param num the string of characters
	 * @param base the radix; digits are always read as base 10
	 * @return a Decimal object
	 */
	public static Decimal parse(String num,int base){
		boolean neg=false;
		// num must be non-empty. A leading '-' is applied after parsing.
		if(num.charAt(0)=='-'){
			neg=true;
			num=num.substring(1);
		}
		int decIndex=num.indexOf(".");
		int eIndex=num.indexOf('E');
		if(eIndex==-1)
			eIndex=num.indexOf('e');
		long exp=0L;
		if(eIndex!=-1){
			exp=Long.parseLong(new String(num.substring(eIndex+1)));
			num=num.substring(0,eIndex);
		}
		// Example: "12.5E3" gives exponent 3 - 1 = 2 and digits "125", which is 12500.
		if(decIndex!=-1){ // each digit after the point lowers the exponent
			int index=decIndex+1;
			while(index<num.length()&&Character.isDigit((char)(num.charAt(index)))){
				exp--;
				index++;
			}
			num=num.substring(0,decIndex)+num.substring(decIndex+1);
			// Leading zeros go. For example, "0.05" becomes digits "5" with exponent -2.
			while(num.length()>1&&num.charAt(0)=='0'&&num.charAt(1)!='.'){
				num=num.substring(1);
			}
		}
		StringBuffer buf;
		int len=num.length();
		long mantissa=0L;
		buf=new StringBuffer(num);
		// drop trailing digits until the rest fits in a long; each dropped digit raises the
		// exponent
		while(true){
			// Long.parseLong fails past 19 digits, so the text is shortened first.
			if(len<=20){
				try{
					mantissa=Long.parseLong(buf.toString(),10);
					if(neg)
						mantissa=-mantissa;
					break;
				}catch(Exception ex){}
			}
			buf=buf.deleteCharAt(len-1);
			exp++;
			len--;
		}
		Decimal result=new Decimal(mantissa,exp);
		result.normalize();
		return result;
	}
}
