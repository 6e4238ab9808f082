/**
 * Stand-in for premium-SMS billing, which cannot be had here. No message leaves the machine: every
 * send is answered unpaid, a moment later and from another thread, as a real send would be.
 */
public class SmsSender implements Runnable {
    public String address;
    private final SmsScreen screen;

    public SmsSender(SmsScreen screen) {
        this.screen = screen;
    }

    public void send(String number, String text, Object port) {
        new Thread(this).start();
    }

    public void run() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Billing is not reached, so a message is never paid.
        screen.onSmsResult(false);
    }
}
