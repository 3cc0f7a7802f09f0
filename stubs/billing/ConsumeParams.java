// Stand-in for Play Billing's consume parameters: written from the app's calls only.
package billing;

public final class ConsumeParams {
    public String purchaseToken;
}
