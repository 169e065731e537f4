/*
 * Loads an HTML help page found beside TryHTMLPane into an HTMLPane and attaches listeners to an
 * embedded button if the page has one. The panel is then shown in a scrolling window.
 */
package com.obroria.check.tools.ui.junk;

import com.obroria.check.tools.ui.TryHTMLPane;
import com.obroria.tools.Message;
import com.obroria.tools.ui.Embed;
import com.obroria.tools.ui.HTMLPage;
import com.obroria.tools.ui.HTMLPane;

import java.awt.BorderLayout;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public class TestHTML extends JPanel {
	String filename = "CheckHelp.html";
	HTMLPane pane = new HTMLPane();

	TestHTML() {
		// Resolved against TryHTMLPane's package, not this class's, and printed for checking.
		URL baseURL = TryHTMLPane.class.getResource(filename);
		System.out.println(baseURL);
		HTMLPage doc = (HTMLPage) pane.getDocument();
		doc.setBase(baseURL);
		pane.loadDocument(TryHTMLPane.class, "resource:" + filename, baseURL);
		System.out.println("doc BASE is " + doc.getBase().toExternalForm());
		add(pane);
		Embed.EButton emb4 = doc.getEmbed("button4");
		// Listeners are attached only when the loaded page holds an embed named "button4".
		if(emb4 != null) {
			JButton button4 = emb4.getComponent();
			button4.addActionListener(e -> Message.show("button 4"));
			doc.addActionListener(e -> Message.show("doc from button 4"));
		}
	}

	public static void main(String[] args) throws BadLocationException, MalformedURLException {
		File dot = new File(".");
		System.out.println("dot is " + dot.getAbsolutePath());
		TestHTML test = new TestHTML();

		JFrame f = new JFrame("test HTMLPane");
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		JPanel panel = new JPanel(new BorderLayout());
		JScrollPane scroll = new JScrollPane();
		scroll.setViewportView(test);
		panel.add(scroll);
		f.add(panel);
		f.pack();
		// Replaces the packed size with a fixed 400x650 window at (10,10).
		f.setBounds(10, 10, 400, 650);
		// Showing the frame is handed to the Swing event dispatch thread.
		SwingUtilities.invokeLater(() -> f.setVisible(true));
	}
}
