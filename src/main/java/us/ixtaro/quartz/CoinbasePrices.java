/*
 * Fetches buy, sell and spot USD prices for eight coins from a REST price service, prints one line
 * per coin plus an optional total worth of stored holdings, and colours those printed lines in a
 * Swing styled document. main first checks the network, then reads its options, which store
 * holdings in user Preferences, load them (-s) or clear them (-c). It then queries three endpoints
 * per coin, builds each line in one reused StringBuilder, and on a full run stores the response
 * currency in the static field currency. style() uses that field as the marker where each amount
 * ends, so it colours nothing until main has completed a full run in the same JVM. Both amount
 * helpers share one US currency NumberFormat.
 */
package us.ixtaro.quartz;

import java.awt.Color;
import java.net.InetAddress;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.velreto.widgets.impl.StyledInterface;
import org.json.JSONException;
import org.json.JSONObject;

import us.ixtaro.net.RestClient;
import us.ixtaro.net.Utils;

/**
 * Runs as a command-line tool and also serves as a line styler through StyledInterface. All state
 * is static, so every instance shares the currency that main records.
 */
public class CoinbasePrices implements StyledInterface {

    // address of the price service; -Dcoinbase.url points it elsewhere
    private static final String api = System.getProperty("coinbase.url", "https://api.coinbase.com");

    /**
     * Each coin has three endpoints: buy, sell and spot. All are built once at class load from
     * api, so changing the coinbase.url property after the class is initialised has no effect.
     */
    private static final String buyUrl = api + "/v2/prices/BTC-USD/buy";
    private static final String sellUrl = api + "/v2/prices/BTC-USD/sell";
    private static final String spotUrl = api + "/v2/prices/BTC-USD/spot";

    private static final String ethBuyUrl = api + "/v2/prices/ETH-USD/buy";
    private static final String ethSellUrl = api + "/v2/prices/ETH-USD/sell";
    private static final String ethSpotUrl = api + "/v2/prices/ETH-USD/spot";

    private static final String bchBuyUrl = api + "/v2/prices/BCH-USD/buy";
    private static final String bchSellUrl = api + "/v2/prices/BCH-USD/sell";
    private static final String bchSpotUrl = api + "/v2/prices/BCH-USD/spot";

    private static final String bsvBuyUrl = api + "/v2/prices/BSV-USD/buy";
    private static final String bsvSellUrl = api + "/v2/prices/BSV-USD/sell";
    private static final String bsvSpotUrl = api + "/v2/prices/BSV-USD/spot";

    private static final String xlmBuyUrl = api + "/v2/prices/XLM-USD/buy";
    private static final String xlmSellUrl = api + "/v2/prices/XLM-USD/sell";
    private static final String xlmSpotUrl = api + "/v2/prices/XLM-USD/spot";

    private static final String daiBuyUrl = api + "/v2/prices/DAI-USD/buy";
    private static final String daiSellUrl = api + "/v2/prices/DAI-USD/sell";
    private static final String daiSpotUrl = api + "/v2/prices/DAI-USD/spot";

    private static final String eosBuyUrl = api + "/v2/prices/EOS-USD/buy";
    private static final String eosSellUrl = api + "/v2/prices/EOS-USD/sell";
    private static final String eosSpotUrl = api + "/v2/prices/EOS-USD/spot";

    private static final String oxtBuyUrl = api + "/v2/prices/OXT-USD/buy";
    private static final String oxtSellUrl = api + "/v2/prices/OXT-USD/sell";
    private static final String oxtSpotUrl = api + "/v2/prices/OXT-USD/spot";
    
    /**
     * Holds the named styles below. Each is created with a null parent, so it carries only the
     * attributes the static block adds.
     */
    private static final StyleContext sc = new StyleContext();
    private static final Style headerLabel = sc.addStyle("headerLabel", null);
    private static final Style priceLabel = sc.addStyle("priceLabel", null);
    private static final Style amountLabel = sc.addStyle("amountLabel", null);
    private static final Style currencyLabel = sc.addStyle("currencyLabel", null);
    private static final Style totalLabel = sc.addStyle("totalLabel", null);

    /**
     * Null until main reaches its last step, when it gets the currency string of the last spot
     * response. style() searches printed text for it to find where each amount ends.
     */
    private static String currency = null;
    
    /**
     * User-level preferences node, opened in main. Stored holdings outlive the process, so a later
     * -s run can read values that an earlier run saved.
     */
    private static Preferences prefs;
    
    /**
     * Formats values as US dollars, e.g. 43125.5 becomes "$43,125.50". Both amount overloads share
     * this single instance.
     */
    private static NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);

    static {
        // Headers, price labels and totals get a coloured background. Amounts and currencies get
        // only a foreground colour.
        headerLabel.addAttribute(StyleConstants.Foreground, Color.blue);
        headerLabel.addAttribute(StyleConstants.Background, Color.yellow);
        headerLabel.addAttribute(StyleConstants.Bold, true);
        headerLabel.addAttribute(StyleConstants.FontSize, 14);

        priceLabel.addAttribute(StyleConstants.Foreground, Color.blue);
        priceLabel.addAttribute(StyleConstants.Background, Color.yellow);
        priceLabel.addAttribute(StyleConstants.Bold, true);
        amountLabel.addAttribute(StyleConstants.Foreground, Color.blue);

        currencyLabel.addAttribute(StyleConstants.Foreground, Color.orange);
        totalLabel.addAttribute(StyleConstants.Foreground, Color.blue);
        totalLabel.addAttribute(StyleConstants.Background, Color.green);
    }

    /**
     * Validates the network, handles options, then fetches and prints prices coin by coin. Each
     * option that stores a holding consumes the following argument, so the loop moves two places
     * for those and one place for the rest.
     */
    public static void main(String[] args) {
        boolean scheduled = false;
        // Holdings default to zero. Unless -s loads them, every worth stays zero, each Owned
        // segment is left out, and no total is printed.
        float btc = 0, eth = 0, bch = 0, bsv = 0, xlm = 0, dai = 0, eos = 0, oxt = 0, btc_worth = 0, eth_worth = 0, bch_worth = 0,
            bsv_worth = 0, xlm_worth = 0, dai_worth = 0, eos_worth = 0, oxt_worth = 0;
        JSONObject data = null;
        
        // With no network, the program prints a notice and exits before touching preferences or
        // options.
        if (!Utils.isNetwork()) {
            System.out.println("CoinbasePrices " + "network appears to be unavailable");
            return;
        }
        // The node is keyed by the fully qualified class name, so values saved by any earlier run
        // are found again here.
        prefs = Preferences.userRoot().node(CoinbasePrices.class.getName());
        try {
            if (args.length > 0) {
                int i = 0;
                while (i < args.length) {
                    // The amount is stored as raw text without parsing. A value that is not
                    // numeric only fails later, when -s parses it with Float.parseFloat.
                    if (args[i].equals("-btc")) {
                        if (args.length > i + 1) {
                            prefs.put("btc", args[i + 1]);
                            prefs.flush();
                            // Skips past the consumed value. The shared increment at the end of
                            // the loop then moves to the next option.
                            i++;
                        } else {
                            System.out.println("CoinbasePrices: missing amount of BTC owned.");
                            return;
                        }
                    } else if (args[i].equals("-eth")) {
                        if (args.length > i + 1) {
                            prefs.put("eth", args[i + 1]);
                            prefs.flush();
                            i++;
                        } else {
                            System.out.println("CoinbasePrices: missing amount of Ethereum owned.");
                            return;
                        }
                    } else if (args[i].equals("-bch")) {
                        if (args.length > i + 1) {
                            prefs.put("bch", args[i + 1]);
                            prefs.flush();
                            i++;
                        } else {
                            System.out.println("CoinbasePrices: missing amount of Bitcoin Cash (bch) owned.");
                            return;
                        }
                    } else if (args[i].equals("-bsv")) {
                        // Unlike the three options above, a missing value here only prints a
                        // message. The next increment ends the loop, and prices are still fetched.
                        if (args.length > i + 1) {
                            prefs.put("bsv", args[i + 1]);
                            prefs.flush();
                            i++;
                        } else {
                            System.out.println("CoinbasePrices: missing amount of Bitcoin Satoshi's Vision (bsv) owned.");
                        }
                    } else if (args[i].equals("-xlm")) {
                        if (args.length > i + 1) {
                            prefs.put("xlm", args[i + 1]);
                            prefs.flush();
                            i++;
                        } else {
                            System.out.println("CoinbasePrices: missing amount of Stellar Lumens (xlm) owned.");
                        }
                    } else if (args[i].equals("-dai")) {
                        if (args.length > i + 1) {
                            prefs.put("dai", args[i + 1]);
                            prefs.flush();
                            i++;
                        } else {
                            System.out.println("CoinbasePrices: missing amount of Dai (dai) owned.");
                        }
                    } else if (args[i].equals("-eos")) {
                        if (args.length > i + 1) {
                            prefs.put("eos", args[i + 1]);
                            prefs.flush();
                            i++;
                        } else {
                            System.out.println("CoinbasePrices: missing amount of EOS (eos) owned.");
                        }
                    } else if (args[i].equals("-oxt")) {
                        if (args.length > i + 1) {
                            prefs.put("oxt", args[i + 1]);
                            prefs.flush();
                            i++;
                        } else {
                            System.out.println("CoinbasePrices: missing amount of Orchid (oxt) owned.");
                        }
                    } else if (args[i].equals("-s")) {
                        scheduled = true;
                        btc = Float.parseFloat(prefs.get("btc", "0f"));
                        eth = Float.parseFloat(prefs.get("eth", "0f"));
                        bch = Float.parseFloat(prefs.get("bch", "0f"));
                        bsv = Float.parseFloat(prefs.get("bsv", "0f"));
                        xlm = Float.parseFloat(prefs.get("xlm", "0f"));
                        dai = Float.parseFloat(prefs.get("dai", "0f"));
                        eos = Float.parseFloat(prefs.get("eos", "0f"));
                        oxt = Float.parseFloat(prefs.get("oxt", "0f"));
                    } else if (args[i].equals("-c")) {
                        try {
                            prefs.clear();
                            prefs.flush();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return;
                    } else {
                        // Any unrecognised option stops the program before anything is fetched.
                        System.out.println("Unknown argument " + args[i]);
                        return;
                    }
                    i++;
                }
            }
        } catch (Exception ex) {
            // A failed preferences flush or an unparsable stored holding lands here. The trace is
            // printed and execution still continues on to fetching prices.
            ex.printStackTrace();
        }
        try {
            // Reused for every coin line and emptied with setLength(0) before each new line is
            // built.
            StringBuilder lineOut = new StringBuilder();
            JSONObject buy = RestClient.jsonConnect(buyUrl); 
            JSONObject sell = RestClient.jsonConnect(sellUrl); 
            JSONObject spot = RestClient.jsonConnect(spotUrl); 
            // The grouping is (scheduled && buy empty) || sell empty || spot empty. An empty sell
            // or spot response stops all output in any mode, but an empty buy response stops it
            // only under -s.
            if ((scheduled && buy.length() == 0) || sell.length() == 0 || spot.length() == 0) {
                return;
            }
            System.out.println("Coinbase Prices");
            data = buy.getJSONObject("data");
            // The string value "amount" is formatted as dollars and followed by the response
            // currency, giving e.g. "Buy: $43,125.50 USD. ".
            lineOut.append("Buy: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = sell.getJSONObject("data");
            lineOut.append("Sell: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = spot.getJSONObject("data");
            lineOut.append("Spot: ").append(amount(data, "amount"));
            // For BTC, worth comes from the spot price. For example, 0.5 held at a spot price of
            // "40000.00" gives 20000.0, printed as "$20,000.00".
            float btc_amt = Float.parseFloat(data.getString("amount"));
            btc_worth = btc * btc_amt;
            lineOut.append(" ").append(data.getString("currency")).append(". (BTC).");
            // The Owned and Worth segment appears only when a positive holding was loaded.
            if (btc > 0) {
                lineOut.append(" Owned: ").append(btc).append(" Worth: ").append(amount(btc_worth)).append(".");
            }
            System.out.println(lineOut);

            lineOut.setLength(0);
            JSONObject ethBuy = RestClient.jsonConnect(ethBuyUrl); 
            JSONObject ethSell = RestClient.jsonConnect(ethSellUrl); 
            JSONObject ethSpot = RestClient.jsonConnect(ethSpotUrl); 
            // For this coin and every later one, only the buy response is checked, and only for
            // null under -s. The sell and spot responses are used as they are.
            if ((scheduled && ethBuy == null)) {
                return;
            }
            data = ethBuy.getJSONObject("data");
            lineOut.append("Buy: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = ethSell.getJSONObject("data");
            lineOut.append("Sell: ").append(amount(data, "amount"));
            // From ETH onward, worth uses the sell price, not the spot price as BTC does.
            float eth_amt = Float.parseFloat(data.getString("amount"));
            eth_worth = eth * eth_amt;
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = ethSpot.getJSONObject("data");
            lineOut.append("Spot: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". (ETH).");
            if (eth > 0) {
                lineOut.append(" Owned: ").append(eth).append(" Worth: ").append(amount(eth_worth)).append(".");
            }
            System.out.println(lineOut);
            
            lineOut.setLength(0);
            JSONObject bchBuy = RestClient.jsonConnect(bchBuyUrl); 
            JSONObject bchSell = RestClient.jsonConnect(bchSellUrl); 
            JSONObject bchSpot = RestClient.jsonConnect(bchSpotUrl); 
            if ((scheduled && bchBuy == null)) {
                return;
            }
            data = bchBuy.getJSONObject("data");
            lineOut.append("Buy: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = bchSell.getJSONObject("data");
            lineOut.append("Sell: ").append(amount(data, "amount"));
            float bch_amt = Float.parseFloat(data.getString("amount"));
            bch_worth = bch * bch_amt;
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = bchSpot.getJSONObject("data");
            lineOut.append("Spot: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". (BCH).");
            if (bch > 0) {
                lineOut.append(" Owned: ").append(bch).append(" Worth: ").append(amount(bch_worth)).append(".");
            }
            System.out.println(lineOut);
            
            lineOut.setLength(0);
            JSONObject bsvBuy = RestClient.jsonConnect(bsvBuyUrl); 
            JSONObject bsvSell = RestClient.jsonConnect(bsvSellUrl); 
            JSONObject bsvSpot = RestClient.jsonConnect(bsvSpotUrl); 
            if ((scheduled && bsvBuy == null)) {
                return;
            }
            data = bsvBuy.getJSONObject("data");
            lineOut.append("Buy: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = bsvSell.getJSONObject("data");
            lineOut.append("Sell: ").append(amount(data, "amount"));
            float bsv_amt = Float.parseFloat(data.getString("amount"));
            bsv_worth = bsv * bsv_amt;
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = bsvSpot.getJSONObject("data");
            lineOut.append("Spot: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". (BSV).");
            if (bsv > 0) {
                lineOut.append(" Owned: ").append(bsv).append(" Worth: ").append(amount(bsv_worth)).append(".");
            }
            System.out.println(lineOut);
            
            lineOut.setLength(0);
            JSONObject xlmBuy = RestClient.jsonConnect(xlmBuyUrl); 
            JSONObject xlmSell = RestClient.jsonConnect(xlmSellUrl); 
            JSONObject xlmSpot = RestClient.jsonConnect(xlmSpotUrl); 
            if ((scheduled && xlmBuy == null)) {
                return;
            }
            data = xlmBuy.getJSONObject("data");
            lineOut.append("Buy: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = xlmSell.getJSONObject("data");
            lineOut.append("Sell: ").append(amount(data, "amount"));
            float xlm_amt = Float.parseFloat(data.getString("amount"));
            xlm_worth = xlm * xlm_amt;
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = xlmSpot.getJSONObject("data");
            lineOut.append("Spot: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". (XLM).");
            if (xlm > 0) {
                lineOut.append(" Owned: ").append(xlm).append(" Worth: ").append(amount(xlm_worth)).append(".");
            }
            System.out.println(lineOut);
            
            lineOut.setLength(0);
            JSONObject daiBuy = RestClient.jsonConnect(daiBuyUrl); 
            JSONObject daiSell = RestClient.jsonConnect(daiSellUrl); 
            JSONObject daiSpot = RestClient.jsonConnect(daiSpotUrl); 
            if ((scheduled && daiBuy == null)) {
                return;
            }
            data = daiBuy.getJSONObject("data");
            lineOut.append("Buy: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = daiSell.getJSONObject("data");
            lineOut.append("Sell: ").append(amount(data, "amount"));
            float dai_amt = Float.parseFloat(data.getString("amount"));
            dai_worth = dai * dai_amt;
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = daiSpot.getJSONObject("data");
            lineOut.append("Spot: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". (DAI).");
            if (dai > 0) {
                lineOut.append(" Owned: ").append(dai).append(" Worth: ").append(amount(dai_worth)).append(".");
            }
            System.out.println(lineOut);
            
            lineOut.setLength(0);
            JSONObject eosBuy = RestClient.jsonConnect(eosBuyUrl); 
            JSONObject eosSell = RestClient.jsonConnect(eosSellUrl); 
            JSONObject eosSpot = RestClient.jsonConnect(eosSpotUrl); 
            if ((scheduled && eosBuy == null)) {
                return;
            }
            data = eosBuy.getJSONObject("data");
            lineOut.append("Buy: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = eosSell.getJSONObject("data");
            lineOut.append("Sell: ").append(amount(data, "amount"));
            float eos_amt = Float.parseFloat(data.getString("amount"));
            eos_worth = eos * eos_amt;
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = eosSpot.getJSONObject("data");
            lineOut.append("Spot: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". (EOS).");
            if (eos > 0) {
                lineOut.append(" Owned: ").append(eos).append(" Worth: ").append(amount(eos_worth)).append(".");
            }
            System.out.println(lineOut);
            
            lineOut.setLength(0);
            JSONObject oxtBuy = RestClient.jsonConnect(oxtBuyUrl); 
            JSONObject oxtSell = RestClient.jsonConnect(oxtSellUrl); 
            JSONObject oxtSpot = RestClient.jsonConnect(oxtSpotUrl); 
            if ((scheduled && oxtBuy == null)) {
                return;
            }
            data = oxtBuy.getJSONObject("data");
            lineOut.append("Buy: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = oxtSell.getJSONObject("data");
            lineOut.append("Sell: ").append(amount(data, "amount"));
            float oxt_amt = Float.parseFloat(data.getString("amount"));
            oxt_worth = oxt * oxt_amt;
            lineOut.append(" ").append(data.getString("currency")).append(". ");

            data = oxtSpot.getJSONObject("data");
            lineOut.append("Spot: ").append(amount(data, "amount"));
            lineOut.append(" ").append(data.getString("currency")).append(". (OXT).");
            if (oxt > 0) {
                lineOut.append(" Owned: ").append(oxt).append(" Worth: ").append(amount(oxt_worth)).append(".");
            }
            System.out.println(lineOut);
            
            // The total line is printed only when at least one worth is positive. For example,
            // btc_worth 20000 plus eth_worth 3000 prints "Total worth: $23,000.00.".
            if (btc_worth > 0 || eth_worth > 0 || bch_worth > 0 || bsv_worth > 0 || xlm_worth > 0 || dai_worth > 0 || eos_worth > 0 || oxt_worth > 0) {
                lineOut.setLength(0);
                // The eight float worths are summed and boxed into a Float for the amount(Float)
                // overload.
                lineOut.append("Total worth: ").append(amount(btc_worth + eth_worth + bch_worth + bsv_worth + xlm_worth + dai_worth + eos_worth + oxt_worth)).append(".");
                System.out.println(lineOut);
            }
            // At this point data still refers to the OXT spot object, so its currency becomes the
            // delimiter that style() searches for. The field is set only when every coin was
            // printed without an early return or exception.
            currency = data.getString("currency");
        } catch (JSONException jsonex) {
            jsonex.printStackTrace();
        } catch (Exception ex) {
            if (!scheduled) {
                ex.printStackTrace();
            }
        }
    }

    private static boolean isNetwork() {
        try {
            return ! "127.0.0.1".equals(InetAddress.getLocalHost().getHostAddress());
        } catch (Exception ex) {
            return false;
        }
    }    

    /**
     * Unboxes the Float and formats it with the shared US currency formatter.
     */
    private static String amount(Float amt) {
        return formatter.format(amt);
    }
    
    /**
     * Reads the field as a double, so a numeric string such as "43125.50" is accepted. A missing
     * or unreadable field yields the literal "0.0", which has no dollar sign, unlike formatted
     * values.
     */
    private static String amount(JSONObject data, String field) {
        try {
            return formatter.format(data.getDouble(field));
        } catch (JSONException jsonex) {
            return "0.0";
        }
    }

    @Override
    public String getStyleName() {
        return null;
    }

    @Override
    public boolean style(String text, DefaultStyledDocument doc, int start) {
        // Until main has recorded a currency, nothing is styled, because coin lines cannot be
        // split without it.
        if (text == null || currency == null) {
            return true;
        }
        if (text != null) {
            if (text.startsWith("Coinbase")) {
                // 15 is the length of the header "Coinbase Prices".
                doc.setCharacterAttributes(start, 15, headerLabel, false);
            } else if (text.startsWith("Total worth:")) {
                // The range length is the index of the final period, so the whole line except that
                // period is coloured. In "Total worth: $23,000.00." the last "." is at index 23,
                // so offsets start to start+22 get totalLabel.
                int dotIdx = text.lastIndexOf(".");
                doc.setCharacterAttributes(start, dotIdx, totalLabel, false);
            } else {
                // The label gets priceLabel. The text from the label's end to the first currency
                // occurrence gets amountLabel. In "Buy: $43,125.50 USD." priceIdx is 0 and currIdx
                // is 16, so the amount span starts at start+4 and runs for 12 characters.
                int priceIdx = text.indexOf("Buy:");
                doc.setCharacterAttributes(start + priceIdx, 4, priceLabel, false);
                int currIdx = text.indexOf(currency);
                doc.setCharacterAttributes(start + priceIdx + 4, currIdx - (priceIdx + 4), amountLabel, false);
                doc.setCharacterAttributes(start + currIdx, currency.length(), currencyLabel, false);

                priceIdx = text.indexOf("Sell:");
                doc.setCharacterAttributes(start + priceIdx, 5, priceLabel, false);
                // The search starts after "Sell:", so it finds the currency that follows the sell
                // amount rather than the buy one.
                currIdx = text.indexOf(currency, priceIdx + 5);
                doc.setCharacterAttributes(start + priceIdx + 5, currIdx - (priceIdx + 5), amountLabel, false);
                doc.setCharacterAttributes(start + currIdx, currency.length(), currencyLabel, false);

                priceIdx = text.indexOf("Spot:");
                doc.setCharacterAttributes(start + priceIdx, 5, priceLabel, false);
                // The search starts after "Spot:", so it finds the third currency occurrence, the
                // one after the spot amount.
                currIdx = text.indexOf(currency, priceIdx + 5);
                doc.setCharacterAttributes(start + priceIdx + 5, currIdx - (priceIdx + 5), amountLabel, false);
                doc.setCharacterAttributes(start + currIdx, currency.length(), currencyLabel, false);
                
                // Only lines built with a positive holding contain "Owned:". Other lines end their
                // styling after the spot currency.
                int ownedIdx = text.indexOf("Owned:");
                if (ownedIdx >= 0) {
                    doc.setCharacterAttributes(start + ownedIdx, 6, priceLabel, false);
                    int worthIdx = text.indexOf("Worth:");
                    // Offset ownedIdx+7 skips "Owned:" and the space after it. The held quantity
                    // then runs up to the "Worth:" label.
                    doc.setCharacterAttributes(start + ownedIdx + 7, worthIdx - (ownedIdx+7), amountLabel, false);
                    doc.setCharacterAttributes(start + worthIdx, 6, priceLabel, false);
                    int dotIdx = text.lastIndexOf(".", start + worthIdx);
                    doc.setCharacterAttributes(start + worthIdx + 6, dotIdx - (worthIdx+6), amountLabel, false);
                }
            }
        }
        return true;
    }
}
