/*
 * Converts a string of digits in a given radix to an int. For a radix of 36 or less it defers to
 * Integer.parseInt. Above 36 the constructor builds a digit alphabet and maps each one-character
 * digit to its position. parse then sums each digit's value times a power of the radix.
 */
package app.cache;

import java.util.HashMap;

public class BaseConverter {
    private int radix;
    private String digits=null;
    private HashMap<String,Integer> digitValues=null;

    public BaseConverter(int radix) {

        this.radix = radix;
        // Radixes 37–61 take a prefix of the alphanumeric alphabet (digits, lowercase, uppercase),
        // 63–94 a prefix of printable ASCII starting at space, and 62 and 95 the full alphabets.
        if(radix>36){
            if(radix<62){
                digits="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(0, radix);
            }
            else if(radix>62 && radix<95){
                digits=" !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~".substring(0, radix);
            }
            else if (radix==62) {
                digits="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            }
            else if (radix==95) {
                digits=" !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
            }

            // Keys are single-character strings, so parse can look digits up with substring; the
            // value is the digit's index in the alphabet.
            digitValues=new HashMap<String,Integer>(95);
            for(int i=0;i<digits.length();i++){
                digitValues.put(digits.substring(i, i+1), i);
            }
        }
    }

    public int parse(String i){

        // digits is still null only when the radix was 36 or less, so Integer.parseInt handles
        // sign and letter case there.
        if(digits==null)

            return Integer.parseInt(i, radix);

        else{

            // Reversing makes each character's index equal its power of the radix; in radix 62,
            // "1a" becomes "a1", giving 10*1 + 1*62 = 72.
            i=new StringBuilder(i).reverse().toString();
            int result=0;

            for(int point=0;point<i.length();point++){
                // Math.pow yields a double, and the compound assignment narrows the sum back to
                // int.
                result+=Math.pow(radix, point)*digitValues.get(i.substring(point, point+1));
            }

            return result;
        }

    }
}
