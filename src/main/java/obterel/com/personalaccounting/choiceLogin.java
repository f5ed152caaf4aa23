/*
 * Sets up three buttons that each open RegisterKey with a type extra of 0, 1 or 2, one value per
 * button. onCreate then finishes this activity and starts main2layout, so the user moves straight
 * on to that screen once this one is created.
 */
package obterel.com.personalaccounting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class choiceLogin extends AppCompatActivity {




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_login);

        // The buttons are looked up as plain Views because only click listeners are set on them.
        final View btnInternet = findViewById(R.id.btnRegisterInternet);
        final View btnBefore = findViewById(R.id.btnregbefor);
        final View btnSms = findViewById(R.id.btnRegisterSms);
        btnInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(choiceLogin.this, RegisterKey.class);
                intent.putExtra("type", 0);
                choiceLogin.this.startActivity(intent);
            }
        });
        btnBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(choiceLogin.this, RegisterKey.class);
                intent.putExtra("type", 1);
                choiceLogin.this.startActivity(intent);
            }
        });
        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(choiceLogin.this, RegisterKey.class);
                intent.putExtra("type", 2);
                choiceLogin.this.startActivity(intent);
            }
        });


        // finish only marks the activity to close; the startActivity call after it still runs from
        // this context and opens main2layout.
        finish();
        startActivity(new Intent(choiceLogin.this,main2layout.class));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choice_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; other items go to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
